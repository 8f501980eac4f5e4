/*
 * Supplies cell values, icons and styling for a tree of settled payable/receivable accounts whose
 * rows are either groups of accounts or single accounts. getBackingData picks the raw value for
 * each column and element type, and getStyledText turns that value into display text through
 * FormatterHelper. Group rows answer their own columns first and otherwise fall back to their
 * member accounts, while single rows are resolved column by column in getContaPagaRecebida. Colors
 * and font are read from the viewer's tree, so rows keep the tree's defaults.
 */
package br.com.velvonor.ecf.telas.widgets.xviewer;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.telas.widgets.xviewer.ContasBaixadasXViewerFactory.ContaBaixadaXViewerColumnEnum;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.nebula.widgets.xviewer.XViewer;
import org.eclipse.nebula.widgets.xviewer.XViewerStyledTextLabelProvider;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.wb.swt.ResourceManager;

public class ContasBaixadasXViewerLabelProvider extends XViewerStyledTextLabelProvider {

	/**
	 * Kept so the color and font getters can read the tree's current defaults.
	 */
	XViewer xViewer;

	public ContasBaixadasXViewerLabelProvider(XViewer xViewer) {
		super(xViewer);
		this.xViewer = xViewer;
	}

	/**
	 * Returns the raw value for one cell, which feeds both the displayed text and any sorter that
	 * reads backing data. For a group row, the columns tested here are answered from the group
	 * itself, and missing optional references become "". For example, a group with no client or
	 * supplier shows "". Unknown element types also give "".
	 */
	public Object getBackingData(Object element, XViewerColumn xCol, int columnIndex) throws Exception {
		if (element instanceof ContasAgrupadas) {
			ContasAgrupadas contas = (ContasAgrupadas) element;
			if (xCol.equals(ContaBaixadaXViewerColumnEnum.TIPO_CONTA.getXviewercolumn()))
				return tipoContaExtenso(contas);
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.CLIENTE_FORNECEDOR.getXviewercolumn()))
				return contas.getClienteFornecedor() == null ? "" : contas.getClienteFornecedor().getNome();
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.DATA_BAIXA.getXviewercolumn()))
				return contas.getDataBaixa();
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.VALOR.getXviewercolumn()))
				return contas.getValorTotalContas();
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.JUROS.getXviewercolumn()))
				return contas.getJuros();
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.MULTA.getXviewercolumn()))
				return contas.getMulta();
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.DESCONTO.getXviewercolumn()))
				return contas.getDesconto();
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.VALOR_BAIXA.getXviewercolumn()))
				return contas.getValorTotalPago();
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.NUMERO_RECIBO.getXviewercolumn()))
				return contas.getNumeroRecibo() != null ? contas.getNumeroRecibo() : "";
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.CONTA_BAIXA.getXviewercolumn()))
				return contas.getContaBaixa() != null ? contas.getContaBaixa().getDescricao() : "";
			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.OBSERVACAO.getXviewercolumn()))
				return contas.getObservacao() != null ? contas.getObservacao() : "";

			// Other columns take the first value found among the grouped accounts
			for (ContaPagarReceber conta : contas.getContasPagarReceber()) {
				// For a group, getContaPagaRecebida with true only serves the document-number
				// column, which yields "" rather than null when the number is missing. So the
				// first account always decides that column, even when its number is absent, and
				// every other column falls through to the final "".
				Object obj = getContaPagaRecebida(conta, xCol, true);
				if (obj != null)
					return obj;
			}
			// Reached when the group holds no accounts or the column has no per-account answer.
			return "";
		}
		if (element instanceof ContaPagarReceber) {
			ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
			// May return null, for example for the note-number column when no document reference
			// is set or for a column not handled below.
			return getContaPagaRecebida(contaPagarReceber, xCol, false);
		}
		return "";
	}

	/**
	 * Maps a column to one account's value; null means no match, which getBackingData treats as
	 * "try the next account". With isContaAgrupada true, only the document number is served.
	 */
	private Object getContaPagaRecebida(ContaPagarReceber contaPagarReceber, XViewerColumn xCol, boolean isContaAgrupada) {
		if (isContaAgrupada) {
			if (xCol.equals(ContaBaixadaXViewerColumnEnum.NUMERO_DOCUMENTO_CONTA.getXviewercolumn()))
				return contaPagarReceber.getNumeroDocumento() != null ? contaPagarReceber.getNumeroDocumento() : "";
		} else {
			// All columns are resolved in this branch. DESCONTO adds getValorTotalTaxaMaquina to
			// the discount, so 5.00 plus 1.50 shows 6.50, but it shows zero whenever the discount
			// itself is null. USUARIO shows the creator's name unless a last editor is set, in
			// which case that user is looked up again through UsuarioService by id.
			if (xCol.equals(ContaBaixadaXViewerColumnEnum.NUMERO_DOCUMENTO_CONTA.getXviewercolumn()))
				return contaPagarReceber.getNumeroDocumento() != null ? contaPagarReceber.getNumeroDocumento() : "";

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.TIPO_CONTA.getXviewercolumn()))
				return tipoContaExtenso(contaPagarReceber);

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.DATA_BAIXA.getXviewercolumn()))
				return contaPagarReceber.getDataPagamento();

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.VALOR.getXviewercolumn()))
				return contaPagarReceber.getValor();

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.ORIGEM_CONTA.getXviewercolumn()))
				return contaPagarReceber.getOrigem() != null ? contaPagarReceber.getOrigem().getDescricao() : "";

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.NUMERO_NOTA.getXviewercolumn())) {
				// Numbers are tried in a fixed order: NF-e, NFC-e, sale auxiliary id, service
				// auxiliary number, RPS, CT-e, service order, fiscal coupon, then other document,
				// and the first non-null wins. An account holding both an NFC-e number and a
				// service order therefore shows the NFC-e number. If none is set, control falls
				// through to return null.
				if (contaPagarReceber.getNumeroNfe() != null) {
					return contaPagarReceber.getNumeroNfe().toString();
				} else if (contaPagarReceber.getNumeroNfce() != null) {
					return contaPagarReceber.getNumeroNfce().toString();
				} else if (contaPagarReceber.getAuxiliarVenda() != null) {
					return contaPagarReceber.getAuxiliarVenda().getId().toString();
				} else if (contaPagarReceber.getAuxiliarServico() != null) {
					return contaPagarReceber.getAuxiliarServico().getNumero().toString();
				} else if (contaPagarReceber.getNotaFiscalServico() != null) {
					return contaPagarReceber.getNotaFiscalServico().getNumeroRps().toString();
				} else if (contaPagarReceber.getCte() != null) {
					return contaPagarReceber.getCte().getNumero().toString();
				} else if (contaPagarReceber.getNumeroOrdemServico() != null) {
					return contaPagarReceber.getNumeroOrdemServico().toString();
				} else if (contaPagarReceber.getCupomFiscal() != null) {
					return contaPagarReceber.getCupomFiscal().getNumero().toString();
				} else if (contaPagarReceber.getNumeroOutroDoc() != null) {
					return contaPagarReceber.getNumeroOutroDoc().toString();
				}
			} else if (xCol.equals(ContaBaixadaXViewerColumnEnum.JUROS.getXviewercolumn()))
				return contaPagarReceber.getJuros() != null ? contaPagarReceber.getJuros() : BigDecimal.ZERO;

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.MULTA.getXviewercolumn()))
				return contaPagarReceber.getMulta() != null ? contaPagarReceber.getMulta() : BigDecimal.ZERO;

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.DESCONTO.getXviewercolumn()))
				return contaPagarReceber.getDesconto() != null ? contaPagarReceber.getDesconto()
						.add(contaPagarReceber.getValorTotalTaxaMaquina() != null ? contaPagarReceber.getValorTotalTaxaMaquina() : BigDecimal.ZERO) : BigDecimal.ZERO;

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.TROCO.getXviewercolumn()))
				return contaPagarReceber.getTroco() != null ? contaPagarReceber.getTroco() : BigDecimal.ZERO;

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.VALOR_BAIXA.getXviewercolumn()))
				return contaPagarReceber.getValorPago();

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.NUMERO_RECIBO.getXviewercolumn()))
				return contaPagarReceber.getNumeroRecibo() != null ? contaPagarReceber.getNumeroRecibo() : "";

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.CONTA_BAIXA.getXviewercolumn()))
				return contaPagarReceber.getContaBaixa() != null ? contaPagarReceber.getContaBaixa().getDescricao() : "";

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.NATUREZA.getXviewercolumn()))
				return contaPagarReceber.getNatureza() != null ? contaPagarReceber.getNatureza().getDescricao() : "";

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.OBSERVACAO.getXviewercolumn()))
				return contaPagarReceber.getObservacao() != null ? contaPagarReceber.getObservacao() : "";

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.CLIENTE_FORNECEDOR.getXviewercolumn()))
				return getCliFor(contaPagarReceber);

			else if (xCol.equals(ContaBaixadaXViewerColumnEnum.USUARIO.getXviewercolumn()))
				return contaPagarReceber.getLog() == null ? ""
						: contaPagarReceber.getLog().getUsuarioAlteracao() == null ? contaPagarReceber.getLog().getUsuarioCadastro().getNome()
						: new UsuarioService().find(contaPagarReceber.getLog().getUsuarioAlteracao().getId()).getNome();
		}

		// Null rather than "" lets the group loop in getBackingData tell "no value" apart from an
		// empty value.
		return null;
	}

	/**
	 * Public so the type column can use it for both row kinds; any other object gives "".
	 */
	public String tipoContaExtenso(Object contas) {
		if (contas instanceof ContasAgrupadas)
			return ((ContasAgrupadas) contas).getTipo().getDescricao();
		if (contas instanceof ContaPagarReceber)
		    return  ((ContaPagarReceber) contas).getTipo().getDescricao();
		return "";
	}

	/**
	 * Listener registration is ignored, so this provider never notifies viewers of label changes.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Returning false tells the viewer that no property change requires the labels to be
	 * refreshed.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, XViewerColumn xCol, int columnIndex) throws Exception {
		// Only the type column gets an icon, with a separate image for group rows and single rows;
		// every other cell gets null, meaning no image.
		if (element instanceof ContasAgrupadas) {
			if (xCol.equals(ContaBaixadaXViewerColumnEnum.TIPO_CONTA.getXviewercolumn())) {
				return ResourceManager.getPluginImage("contasAgrupadas/contaAgrupada.png");
			}
		} else if (element instanceof ContaPagarReceber) {
			if (xCol.equals(ContaBaixadaXViewerColumnEnum.TIPO_CONTA.getXviewercolumn())) {
				return ResourceManager.getPluginImage("contasAgrupadas/conta.png");
			}
		}

		return null;
	}

	@Override
	public Color getForeground(Object element, XViewerColumn xCol, int columnIndex) {
		// Uses the tree's own foreground so the rows never override its default color.
		return xViewer.getTree().getForeground();
	}

	@Override
	public StyledString getStyledText(Object element, XViewerColumn xCol, int column) throws Exception {
		// The text comes from the same backing value used elsewhere, formatted by FormatterHelper.
		// The anonymous Styler applies no styling.
		Object obj = getBackingData(element, xCol, column);
		String columnText = FormatterHelper.format(obj);
		return new StyledString(columnText, new Styler() {
			public void applyStyles(TextStyle textStyle) {
			}
		});
	}

	@Override
	public Color getBackground(Object element, XViewerColumn viewerColumn, int columnIndex) throws Exception {
		return xViewer.getTree().getBackground();
	}

	@Override
	public Font getFont(Object element, XViewerColumn viewerColumn, int columnIndex) throws Exception {
		return xViewer.getTree().getFont();
	}
	
	/**
	 * Prefers the linked client or supplier's name, then the name stored on the account, and
	 * otherwise "".
	 */
	public String getCliFor(ContaPagarReceber contaPagarReceber) {
		return contaPagarReceber.getClienteFornecedor() != null ? contaPagarReceber.getClienteFornecedor().getNome()
				: contaPagarReceber.getNomeClifor() != null ? contaPagarReceber.getNomeClifor() : "";
	}

}
