package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.TransportadorService;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FornecimentoConsumo;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.NFConhecimentoTransporteDocReferenciado;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemDocumentoDialog;
import br.com.velvonor.ecf.telas.dialogs.AdicionarNotaFiscalDocumentoFiscal;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class DocumentoFiscalEditor extends VelvonorEditor {

	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
	private static Logger log = Logger.getLogger(DocumentoFiscalEditor.class);
	private ComboViewer cvEspecieVolume;
	private TableViewer tvItens;
	private TableViewer tvNotaCTE;
	private Text txtVlTotalItens;
	private Text txtCodANTTTrasport;
	private Text txtPlacaTransport;
	private Text txtUFVeiculoTransport;
	private Text txtTomadorCTE;
	private Button btnPagamento;
	private TableViewer tvPagamento;
	
	/**
	 * Shows the document's vehicle in the transport fields, or clears all three when there is no
	 * vehicle so values from a previously shown vehicle do not linger.
	 */
	private void atualizarVeiculo() {
		Veiculo v = viewModel.getDocumentoFiscal().getVeiculo();
		
		if (viewModel.getDocumentoFiscal().getVeiculo() != null) {
			txtCodANTTTrasport.setText(v.getCodigoAntt());
			txtPlacaTransport.setText(v.getPlaca());
			txtUFVeiculoTransport.setText(v.getMunicipio().getMunicipioSiglaEstado());
		} else {
			txtCodANTTTrasport.setText("");
			txtPlacaTransport.setText("");
			txtUFVeiculoTransport.setText("");
		}
	}
	
	/**
	 * With no volume species set the combo is left untouched, so whatever text it already holds
	 * stays visible.
	 */
	private void atualizaVolumes() {
		if (viewModel.getDocumentoFiscal().getEspecieVolume() != null) {
			cvEspecieVolume.getCombo().setText(viewModel.getDocumentoFiscal().getEspecieVolume());
		}
	}
	
	/**
	 * The tomador is only stored and shown once validation passes; on a failed validation the CT-e
	 * keeps its current tomador and the field is unchanged.
	 */
	private void selecionarTomador() {
		ClienteFornecedor tomador = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
		
		if (!viewModel.validarClienteFornecedor(tomador).isOK()) {
			return;
		}
						
		viewModel.getDocumentoFiscal().getCte().setTomador(tomador);
		txtTomadorCTE.setText(tomador.getFantasiaCpfCnpj() + ", " + tomador.getMunicipio().getMunicipioEstado());
		
	}
	
	private BigDecimal zeroIfNull(BigDecimal numero) {
		if (numero == null) {
			return BigDecimal.ZERO;
		}
		
		return numero;
	}
	
	/**
	 * Rebinds the items table to the document's item list and then re-evaluates whether the
	 * payment button may be enabled, since that depends on the items.
	 */
	private void atualizarTabelaProdutos() {
		IObservableList<ItemDocumentoFiscal> itensDocumentoFiscalOberveList = PojoProperties.list("itensDocumento").observe(viewModel.getDocumentoFiscal());
		tvItens.setInput(itensDocumentoFiscalOberveList);
		tvItens.refresh();
		btnPagamento.setEnabled(verificarBotao());
	}
	
	private void atualizarTabelaNotaFiscal() {
		IObservableList<NFConhecimentoTransporteDocReferenciado> nfConhecimentoTransporteDocOberveList = PojoProperties.list("notasTransportadas").observe(viewModel.getDocumentoFiscal().getCte());
		tvNotaCTE.setInput(nfConhecimentoTransporteDocOberveList);
		tvNotaCTE.refresh();
	}
	
	private void atualizarTabelaPagamento() {
		IObservableList<FormaPagamentoDocumentoFiscal> formaPagamentoDocumentoFiscalOberveList = PojoProperties.list("pagamentos").observe(viewModel.getDocumentoFiscal());
		tvPagamento.setInput(formaPagamentoDocumentoFiscalOberveList);
		tvPagamento.refresh();
	}
	
	/**
	 * The removed payment's value is subtracted from the total paid before it leaves the list,
	 * e.g. paid 150 with a payment of 50 selected leaves 100.
	 */
	private void removerFormaPagamento() {
		FormaPagamentoDocumentoFiscal pagamento = (FormaPagamentoDocumentoFiscal) SelectionHelper.getObject((IStructuredSelection) tvPagamento.getSelection());
		
		if (pagamento == null) {
			MessageHelper.openInformation("Nenhum pagamento selecionado");
			return;
		}
		
		// Needs a non-null total paid and payment value, since BigDecimal.subtract throws on null.
		viewModel.getDocumentoFiscal().setValorTotalPago(viewModel.getDocumentoFiscal().getValorTotalPago().subtract(pagamento.getValorTotal()));
		viewModel.getDocumentoFiscal().removerPagamento(pagamento);
		tvPagamento.refresh();
		
		btnPagamento.setEnabled(verificarBotao());
		
		initDataBinding();
	}
	
	/**
	 * After removal the document totals, the item total field and the tax totals are all
	 * recomputed so none of them still count the removed item.
	 */
	protected void removerItemNota() {
		ItemDocumentoFiscal item = (ItemDocumentoFiscal) SelectionHelper.getObject((IStructuredSelection) tvItens.getSelection());
		
		if (item == null) {
			MessageHelper.openInformation("Nenhuma produto selecionado!");
			return;
		}
		
		viewModel.getDocumentoFiscal().removerItem(item);
		viewModel.calcularTotalizadoresDocumentoFiscal();
		tvItens.refresh();
		atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
		atualizarTotalTributos();
		initDataBinding();
	}
	
	public void abrirDialogItem() {
		try {
			AdicionarItemDocumentoDialog dialog = new AdicionarItemDocumentoDialog(viewModel.getDocumentoFiscal());
			
			// A result of 0 is the JFace OK code; a cancelled dialog adds nothing.
			if (dialog.open() == 0) {
				ItemDocumentoFiscal itemDocumentoFiscal = dialog.getItemDocumentoFiscal();
				itemDocumentoFiscal.setDocumentoFiscal(viewModel.getDocumentoFiscal());
				// Positions are 1-based and assigned before the add, so with 3 items the new one
				// gets position 4.
				itemDocumentoFiscal.setPosicaoItem(viewModel.getDocumentoFiscal().getItensDocumento().size()+1);
				viewModel.getDocumentoFiscal().getItensDocumento().add(itemDocumentoFiscal);
				
				atualizarTabelaProdutos();
				atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
				atualizarTotalTributos();
				initDataBinding();
				viewModel.calcularTotalizadoresDocumentoFiscal();
			}
		} catch (Exception e) {
			log.info(e);
			e.printStackTrace();
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o dialog", e.toString(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	public void abrirDialogNotaCTE() {
		try {
			AdicionarNotaFiscalDocumentoFiscal dialog = new AdicionarNotaFiscalDocumentoFiscal(viewModel.getDocumentoFiscal());
			
			// Only a confirmed dialog links the returned note to this document's CT-e and adds it.
			if (dialog.open() == 0) {
				NFConhecimentoTransporteDocReferenciado nfCTE = dialog.getNf();
				nfCTE.setConhecimentoTransporte(viewModel.getDocumentoFiscal().getCte());
				viewModel.getDocumentoFiscal().getCte().addNota(nfCTE);
				
				atualizarTabelaNotaFiscal();
			
				initDataBinding();
			}
		} catch (Exception e) {
			log.info(e);
			e.printStackTrace();
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o dialog", e.toString(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	protected void removerNotaCTE() {
		NFConhecimentoTransporteDocReferenciado nota = (NFConhecimentoTransporteDocReferenciado) SelectionHelper.getObject((IStructuredSelection) tvNotaCTE.getSelection());
		
		if (nota == null) {
			MessageHelper.openInformation("Nenhuma nota selecionada");
			return;
		}
		
		viewModel.getDocumentoFiscal().getCte().removerNota(nota);
		tvNotaCTE.refresh();
		initDataBinding();
	}

	/**
	 * Sums the product value of the given items into the text field and the document. An empty
	 * list gives 0, and a null product value on any item makes BigDecimal.add throw.
	 */
	public void atualizarTotalizador(List<ItemDocumentoFiscal> itens) {
		BigDecimal vlTotal = BigDecimal.ZERO;
		
		for (ItemDocumentoFiscal item : itens) {
			vlTotal = vlTotal.add(item.getValorTotalProduto());
		}
		
		txtVlTotalItens.setText(formatarBigDecimal(vlTotal));
		viewModel.getDocumentoFiscal().setValorTotalProdutos(vlTotal);
	}
	
	/**
	 * Lists every transportador for the user to pick one. Returns null when the dialog is
	 * cancelled, so callers must handle null.
	 */
	public Transportador abrirSelecaoTransportador() {
		List<Transportador> clientes = new TransportadorService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
		@Override
		public String getText(Object element) {
		    Transportador clifor = (Transportador) element;
		    return clifor.getNomeFantasia() + " - " + clifor.getCnpj();
		}
		});
		element.setElements(clientes.toArray());
		element.setMessage("Selecione um transportador");
		element.setTitle("Transportadoras");
		
		return element.open() == ElementListSelectionDialog.OK ? (Transportador) element.getFirstResult() : null;

	}	
	
	/**
	 * Somatorio dos tributos dos itens para os totalizadores do documento.
	 */
	private void atualizarTotalTributos() {
		
		BigDecimal valorICMS = BigDecimal.ZERO;
		BigDecimal valorBCICMS = BigDecimal.ZERO;
		BigDecimal valorIPI = BigDecimal.ZERO;
		BigDecimal valorPIS = BigDecimal.ZERO;
		BigDecimal valorCOFINS = BigDecimal.ZERO;
		BigDecimal valorICMSST = BigDecimal.ZERO;
		BigDecimal valorBCICMSST = BigDecimal.ZERO;
		BigDecimal fcpUFDest = BigDecimal.ZERO;
		BigDecimal icmsUFDest = BigDecimal.ZERO;
		BigDecimal icmsUFReme = BigDecimal.ZERO;
		BigDecimal frete = BigDecimal.ZERO;
		BigDecimal seguro = BigDecimal.ZERO;
		BigDecimal outrasDespesas = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;
				
		// Null tax values on an item are skipped, so an item without a given tax simply
		// contributes nothing to that total.
		for (ItemDocumentoFiscal item : viewModel.getDocumentoFiscal().getItensDocumento()) {
			
			if (item.getValorIcms() != null) {
				valorICMS = valorICMS.add(item.getValorIcms());
			}
			
			if (item.getValorBCIcms() != null) {
				valorBCICMS = valorBCICMS.add(item.getValorBCIcms());
			}
			
			if (item.getValorIpi() != null) {
				valorIPI = valorIPI.add(item.getValorIpi());
			}
			
			if (item.getValorPis() != null) {
				valorPIS = valorPIS.add(item.getValorPis());
			}
			
			if (item.getValorCofins() != null) {
				valorCOFINS = valorCOFINS.add(item.getValorCofins());
			}
			
			if (item.getValorIcmsST() != null) {
				valorICMSST = valorICMSST.add(item.getValorIcmsST());
			}
			
			if (item.getValorBCIcmsST() != null) {
				valorBCICMSST = valorBCICMSST.add(item.getValorBCIcmsST());
			}
			
			if (item.getValorFcpUfDest() != null) {
				fcpUFDest = fcpUFDest.add(item.getValorFcpUfDest());
			}
			
			if (item.getValorIcmsUfDest() != null) {
				icmsUFDest = icmsUFDest.add(item.getValorIcmsUfDest());
			}
			
			if (item.getValorIcmsUfRemet() != null) {
				icmsUFReme = icmsUFReme.add(item.getValorIcmsUfRemet());
			}
			
			if (item.getValorSeguro() != null) {
				seguro = seguro.add(item.getValorSeguro());
			}
			
			if (item.getValorFrete() != null) {
				frete = frete.add(item.getValorFrete());
			}
			
			if (item.getValorOutrasDespesas() != null) {
				outrasDespesas = outrasDespesas.add(item.getValorOutrasDespesas());
			}
			
			// The item's other value is added into the same other-expenses total, e.g. 10.00 of
			// other expenses plus 2.50 of other value gives 12.50.
			if (item.getOutroValor() != null) {
				outrasDespesas = outrasDespesas.add(item.getOutroValor());
			}
			
			if (item.getValorDesconto() != null) {
				desconto = desconto.add(item.getValorDesconto());
			}
		}
		
		 viewModel.getDocumentoFiscal().setValorIcms(valorICMS);
		 viewModel.getDocumentoFiscal().setBaseCalcIcms(valorBCICMS);
		 viewModel.getDocumentoFiscal().setValorTotalIpi(valorIPI);
		 viewModel.getDocumentoFiscal().setValorTotalPis(valorPIS);
		 viewModel.getDocumentoFiscal().setValorTotalCofins(valorCOFINS);
		 viewModel.getDocumentoFiscal().setValorICMSST(valorICMSST);
		 viewModel.getDocumentoFiscal().setBaseCalcIcmsSt(valorBCICMSST);
		 viewModel.getDocumentoFiscal().setValorFundoCombatePobrezaDaUFDestino(fcpUFDest);
		 viewModel.getDocumentoFiscal().setValorIcmsUFDestino(icmsUFDest);
		 viewModel.getDocumentoFiscal().setValorIcmsUFRemetente(icmsUFReme);
		 viewModel.getDocumentoFiscal().setValorTotalSeguro(seguro);
		 viewModel.getDocumentoFiscal().setValorTotalFrete(frete);
		 viewModel.getDocumentoFiscal().setValorTotalOutrasDespesas(outrasDespesas);		 
		 viewModel.getDocumentoFiscal().setValorTotalDescontos(desconto);
		 
		 // Document totalizers are recalculated only after every item sum above has been stored,
		 // so they are computed from the new values before the bindings are refreshed.
		 viewModel.calcularTotalizadoresDocumentoFiscal();
		 updateDataBind();
	}
	
	// Total do documento de fornecimento/consumo (energia) a partir dos valores informados
	private void calcularValorEnergia() {
		
		// Requires a non-null supply/consumption record with all four values set; BigDecimal.add
		// throws on a null argument.
		FornecimentoConsumo f = viewModel.getDocumentoFiscal().getFornecimentoConsumo();
		BigDecimal vlTerceiros = BigDecimal.ZERO;
		BigDecimal despesasAcessorias = BigDecimal.ZERO;
		BigDecimal vlFornecimentoConsumo = BigDecimal.ZERO;
		BigDecimal vlNaoTributadoICMS = BigDecimal.ZERO;
		BigDecimal vlTotalDoc = BigDecimal.ZERO;
		
		// Adding to zero keeps each value and its scale, so writing them back below leaves them
		// numerically unchanged.
		vlTerceiros = vlTerceiros.add(f.getValorCobradoTerceiros());
		despesasAcessorias = despesasAcessorias.add(f.getValorDespesasAcessorias());
		vlFornecimentoConsumo = vlFornecimentoConsumo.add(f.getValorFornecidoConsumido());
		vlNaoTributadoICMS = vlNaoTributadoICMS.add(f.getValorServicoNaoTributadoIcms());
		
		// The document total is the sum of the four values, e.g. third-party 100 + supplied 20 +
		// accessory expenses 5 + service not taxed by ICMS 3 = 128.
		vlTotalDoc = vlTotalDoc.add(vlTerceiros);
		vlTotalDoc = vlTotalDoc.add(vlFornecimentoConsumo);
		vlTotalDoc = vlTotalDoc.add(despesasAcessorias);
		vlTotalDoc = vlTotalDoc.add(vlNaoTributadoICMS);
		
		f.setValorCobradoTerceiros(vlTerceiros);
		f.setValorDespesasAcessorias(despesasAcessorias);
		f.setValorFornecidoConsumido(vlFornecimentoConsumo);
		f.setValorServicoNaoTributadoIcms(vlNaoTributadoICMS);
		viewModel.getDocumentoFiscal().setValorTotalDocumento(vlTotalDoc);
		// The products total holds only the supplied/consumed value, not the full document total.
		viewModel.getDocumentoFiscal().setValorTotalProdutos(vlFornecimentoConsumo);
		
		updateDataBind();
	}	
}
