/*
 * Collects the filters for the report named in getTitleDialog: a start date, an end date, and a
 * document model chosen from ModeloEnum.getModelosNota(). createDialogArea lays out the widgets.
 * okPressed copies the chosen values into fields before letting the base dialog finish, and
 * callers then read them through the getters. The model field starts as NFE but is overwritten
 * from the combo on OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametroRelatorioInutilizacoesDialog extends VelvonorDialog {
	private final FormToolkit formToolkit;
	private ModeloEnum modelo = ModeloEnum.NFE;
	
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private ComboViewer cvModelo;
	
	private Date dataInicial;
	private Date dataFinal;
	
	public ParametroRelatorioInutilizacoesDialog() {
		formToolkit = new FormToolkit(Display.getDefault());
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The cast relies on the area from the base dialog already having a GridLayout; any other
		// layout type would throw ClassCastException here.
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// Four columns: the date row fills all four cells with label, picker, label, picker, while
		// the model row uses two and leaves the rest empty.
		gridLayout.numColumns = 4;
		
		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data inicial");
		formToolkit.adapt(lblDataInicial, true, true);
		
		dtInicial = new DateChooserComboAdapter(area, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(dtInicial, true, true);
		
		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data final");
		formToolkit.adapt(lblDataFinal, true, true);
		
		dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		formToolkit.adapt(dtFinal, true, true);
		
		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModelo, true, true);
		lblModelo.setText("Modelo");
		
		cvModelo = new ComboViewer(area, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		// Options come from ModeloEnum.getModelosNota() in the order it returns them. The label
		// provider below casts each one to ModeloEnum to show its description.
		cvModelo.setInput(ModeloEnum.getModelosNota());
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ModeloEnum) element).getDescricao();
			}
		});
		Combo cbModelo = cvModelo.getCombo();
		GridData gd_cbModelo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cbModelo.widthHint = 76;
		cbModelo.setLayoutData(gd_cbModelo);
		formToolkit.paintBordersFor(cbModelo);
		// Preselects the first option. The field modelo is not set from this; it is read from the
		// viewer only in okPressed.
		cbModelo.select(0);
		return area;
	}
	
	@Override
	protected void okPressed() {
		setarDatas();
		// Replaces the NFE default with the current selection. Because the combo is read-only and
		// preselected, a selection exists whenever the list is not empty.
		this.modelo = (ModeloEnum) SelectionHelper.getObject(cvModelo.getSelection());
		super.okPressed();
	}
	
	/**
	 * Stores the picker values as they are, with no DateHelper adjustment, so the time part is
	 * whatever DateChooserComboAdapter returns.
	 */
	private void setarDatas() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}
	
	public ModeloEnum getModelo() {
		return modelo;
	}
	
	public Date getDataInicial() {
		return dataInicial;
	}
	
	public Date getDataFinal() {
		return dataFinal;
	}
	
	public void setModelo(ModeloEnum modelo) {
		this.modelo = modelo;
	}
	
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}
	
	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(330, 258);
	}
	
	@Override
	public String getTitleDialog() {
		return "Relatório de inutilizações";
	}
	
	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}
}
