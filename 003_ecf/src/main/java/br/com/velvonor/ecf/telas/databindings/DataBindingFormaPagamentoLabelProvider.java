/*
 * Renders payment-method rows in a JFace table whose column text comes from observed attribute
 * maps. Two column indexes given at construction get special handling: one shows the paid amount
 * as formatted money, the other shows an icon chosen from the payment form. Every other column
 * uses the map-based text and shows no image.
 */
package br.com.velvonor.ecf.telas.databindings;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;

import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.swt.graphics.Image;

public class DataBindingFormaPagamentoLabelProvider extends ObservableMapLabelProvider {
	private int indexColumnImage;
	private int indexColumnBigDecimal;
	
	@SuppressWarnings("unchecked")
	public DataBindingFormaPagamentoLabelProvider(IObservableMap<?, ?>[] attributeMaps, int indexColumnImage, int indexColumnBigDecimal) {
		super((IObservableMap<?, ?>[]) attributeMaps);
		this.indexColumnImage = indexColumnImage;
		this.indexColumnBigDecimal = indexColumnBigDecimal;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Elements must implement IFormaPagamento because the cast comes before any check; the
		// formatter receives the paid amount's plain toString() text.
		if(this.indexColumnBigDecimal == columnIndex) {
			return FormatterHelper.formatarValorMonetario(((IFormaPagamento)element).getValorPago().toString());
		}
		
		return super.getColumnText(element, columnIndex);
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if(this.indexColumnImage != columnIndex) {
			return null;
		}
		
		IFormaPagamento forma = (IFormaPagamento)element;
		
		return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
	}

}
