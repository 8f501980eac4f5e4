package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemServicoNotaDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemNotaFiscalServico;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalServicoEditorInput;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class NotaFiscalServicoEditor extends VelvonorEditor {

	private DataBindingContext bindingContext;
	private static Logger log = Logger.getLogger(NotaFiscalServicoEditor.class);
	
	private Long origemOrdemServico;
	private TableViewer tvServicos;
	
	private Section sctnTroco;
	
	private NotaFiscalServicoViewModel notaFiscalViewModel;
	private ItemNotaFiscalServicoViewModel itemNotaViewModel;
	private Button btnInfCliente;
	
	private boolean isValorLiquidoOriginal = true;
	private BigDecimal valorLiquidoOriginal;
	
	public void removerFormaPagamentoAtalho(FormaPagamentoNFS fp) {
		try {
			// verifica se a forma de pagamento é vale ou credito cliente
			if (fp.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida().getCreditoCliente());
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
				// desvincula a movimentacao de credito
				fp.setMovimentacaoCreditoSaida(null);
			} else if (fp.getForma().equals(FormaPagamentoEnum.VALE)) {
				EntityManagerHelper.refresh(fp.getVale());
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
				// desvincula a movimentacao de credito e o vale
				fp.setMovimentacaoCreditoSaida(null);
				fp.setVale(null);
			}
			// Atualiza o desconto total
			BigDecimal desconto = MoneyHelper.subtrair(notaFiscalViewModel.getNotaFiscalServico().getValorTotalDesconto(), fp.getDesconto());
			notaFiscalViewModel.getNotaFiscalServico().setValorTotalDesconto(desconto);

			// remover da lista
			notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().remove(fp);

			// Each item is recalculated after the removal so item values, ISS and note totals
			// reflect the reduced discount.
			for (final ItemNotaFiscalServico element : notaFiscalViewModel.getNotaFiscalServico().getItensServico()) {
				recalcularItem(element);
			}

			notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());
			// atualiza na tela
			updateDataBind();
		} catch (Exception e1) {
			log.error(e1);
		}	
	}
	
	private boolean validarObject(Object value) {
		try {
			validar(value);
			return true;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return false;
		}
	}

	/**
	 * The order matters: item value, then its calculation base, then ISS on that base, and only
	 * then the note totals that sum the items.
	 */
	public void recalcularItem(final ItemNotaFiscalServico element) {
		itemNotaViewModel.getCalcularValorItem(element);
		itemNotaViewModel.getCalcularBaseCalculoItem(element);
		itemNotaViewModel.getCalcularISSItem(element);

		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
		notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());

		// A missing tax-parameter configuration stops the approximate-tax text and the screen
		// refresh, and the user is notified instead.
		try {
			calcularTributosAproximados();
			updateDataBind();
		} catch (ParametrosImpostosNFSeException e) {
			log.error(e.getMessage());
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao recalcular o item", e);
		}
	}
	
	public boolean isLiberadoInserirServico() {
		return notaFiscalViewModel.getLiberadoInserirServico();
	}

	public void adicionarItemNota(final ItemNotaFiscalServico itemNota) {
		try {
			// The copy is taken before the dialog edits the item in place, so a cancelled edit can
			// put the old values back.
			final ItemNotaFiscalServico clone = itemNota.clone();

			// An index of -1 means the item is new and not yet in the list, so a cancel has
			// nothing to restore.
			final int index = notaFiscalViewModel.getNotaFiscalServico().getItensServico().indexOf(itemNota);

			final AdicionarItemServicoNotaDialog dialog = new AdicionarItemServicoNotaDialog(itemNota);
			if (dialog.open() == Window.OK) {
				final ItemNotaFiscalServico itemServico = dialog.getItemServico();
				if (itemServico == null) {
					return;
				}
				
				// verifica se o desconto do item é autorizado
				final boolean descontoAutorizado = VendasHelper.isDescontoAutorizado(itemServico.getValorDesconto(),
						notaFiscalViewModel.getNotaFiscalServico());

				// An unauthorised discount leaves the dialog's edits on the item but skips the
				// totals and the list refresh below.
				if (!descontoAutorizado) {
					return;
				}

				// adiciona na lista se não existir
				if (!notaFiscalViewModel.getNotaFiscalServico().getItensServico().contains(itemNota)) {
					notaFiscalViewModel.getNotaFiscalServico().getItensServico().add(itemServico);
				}

				notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
				notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());
				recalcularImpostosRetidos();
			} else if (index >= 0) {// voltando a informacao antiga
				notaFiscalViewModel.getNotaFiscalServico().getItensServico().set(index, clone);
			}

			notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());
			sortItens();
			updateDataBind();
		} catch (final CloneNotSupportedException e) {
			log.error("Erro ao clonar o itemnotafiscalservico", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível fazer uma cópia do item da NFS-e");
		}
	}

	/**
	 * With retention off, every retained rate and value is zeroed; with it on, rates come from the
	 * company's NFS-e parameters, falling back to zero when a rate is unset.
	 */
	private void setAliquotasImpostosRetidos() {
		if (!notaFiscalViewModel.getNotaFiscalServico().getImpostosRetido()) {
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaCofinsRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaCsllRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaInssRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaIrpfRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaPisRetido(BigDecimal.ZERO);

			notaFiscalViewModel.getNotaFiscalServico().setValorCofinsRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setValorCsllRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setValorInssRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setValorIrpfRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setValorPisRetido(BigDecimal.ZERO);
		} else {
			try {
				final ParametrosImpostosNFSe parametrosImpostosNFSe = EmpresaHelper.getParametrosImpostosNFSe();

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaCofinsRetido(notaFiscalViewModel.getNotaFiscalServico().getImpostosRetido() && 
					parametrosImpostosNFSe.getAliquotaCofinsRetido() != null ? parametrosImpostosNFSe.getAliquotaCofinsRetido() : BigDecimal.ZERO);
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaCsllRetido(notaFiscalViewModel.getNotaFiscalServico().getImpostosRetido() && 
					parametrosImpostosNFSe.getAliquotaCsllRetido() != null ? parametrosImpostosNFSe.getAliquotaCsllRetido() : BigDecimal.ZERO);
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaInssRetido(notaFiscalViewModel.getNotaFiscalServico().getImpostosRetido() && 
					parametrosImpostosNFSe.getAliquotaInssRetido() != null ? parametrosImpostosNFSe.getAliquotaInssRetido() : BigDecimal.ZERO);
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIrpfRetido(notaFiscalViewModel.getNotaFiscalServico().getImpostosRetido() && 
					parametrosImpostosNFSe.getAliquotaIrpfRetido() != null ? parametrosImpostosNFSe.getAliquotaIrpfRetido() : BigDecimal.ZERO);
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaPisRetido(notaFiscalViewModel.getNotaFiscalServico().getImpostosRetido() && 
					parametrosImpostosNFSe.getAliquotaPisRetido() != null ? parametrosImpostosNFSe.getAliquotaPisRetido() : BigDecimal.ZERO);

				// ISS follows its own flag, independent of the other retained taxes.
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido(notaFiscalViewModel.getNotaFiscalServico().isIssRetido() && 
					parametrosImpostosNFSe.getAliquotaIssRetido() != null ? parametrosImpostosNFSe.getAliquotaIssRetido() : BigDecimal.ZERO);
			} catch (final ParametrosImpostosNFSeException e) {
				log.error(e.getMessage());
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao atualizar aliquota dos impostos retidos", e);
			}
		}	
	}

	/**
	 * Cancelling the client dialog keeps the current client. The address prompt only appears when
	 * the company allows extra addresses and the client has more than one.
	 */
	private void adicionarTomadorNotaFiscal() {
		final ClienteFornecedor clifor = DialogHelper.openClientesSelectionDialog();
		if (clifor != null) {
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) { 
				final List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
				final Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				// An address without an id is treated like no choice and clears the client
				// address.
				if(endereco != null && endereco.getId() != null){
					notaFiscalViewModel.getNotaFiscalServico().setEnderecoTomador(endereco);
				} else {
					notaFiscalViewModel.getNotaFiscalServico().setEnderecoTomador(null);
				}
			}
			notaFiscalViewModel.getNotaFiscalServico().setTomador(clifor);
			btnInfCliente.setEnabled(true);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
				openObservacaoClienteDialog();
			}
		}
		
		// The client's linked employee becomes the note's employee only when that employee is
		// active; otherwise the current employee is kept.
		if(notaFiscalViewModel.getNotaFiscalServico().getTomador() != null && notaFiscalViewModel.getNotaFiscalServico().getTomador().getFuncionario() != null && notaFiscalViewModel.getNotaFiscalServico().getTomador().getFuncionario().getAtivo()) {
			notaFiscalViewModel.getNotaFiscalServico().setFuncionario(notaFiscalViewModel.getNotaFiscalServico().getTomador().getFuncionario());
		} 
	}

	private Font getFontItemNotaFiscal(final Object element) {
		if (isTotalizador(element)) {
			return SWTResourceManager.getBoldFont(tvServicos.getControl().getFont());
		}

		return tvServicos.getControl().getFont();
	}

	private boolean isTotalizador(final Object element) {
		return element instanceof TotalizadorItemNotaFiscalServico;
	}

	/**
	 * Unparseable text is logged and read as zero rather than raising an error.
	 */
	private BigDecimal parseBigDecimal(final String value) {
		try {
			return FormatterHelper.parseBigDecimal(value);
		} catch (final ParseException e) {
			log.error(new StringBuilder("Erro ao converter valor para BigDecimal Value:").append(value).toString(), e);
			return BigDecimal.ZERO;
		}
	}

	private String formatterMoney(BigDecimal value) {
		return DecimalFormat.getCurrencyInstance().format(value);
	}

	public NotaFiscalServico getNotaFiscalServico() {
		return notaFiscalViewModel.getNotaFiscalServico();
	}
	
	/**
	 * The view model must already exist here, since the note from the input is set on it before
	 * the site and input are registered.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		final NotaFiscalServicoEditorInput oei = (NotaFiscalServicoEditorInput) input;
		notaFiscalViewModel.setNotaFiscalServico(oei.getNotaFiscalServico());
		origemOrdemServico = oei.getOrigemOrdemServico();
		setShowExcluir(false);
		setShowSalvar(true);
		setSite(site);
		setInput(input);
	}
	
	/**
	 * Retained ISS is the ISS rate applied to the current net RPS value; when ISS is not retained,
	 * both rate and value are reset to zero.
	 */
	private void calcularIssRetido() {
		if (notaFiscalViewModel.getNotaFiscalServico().isIssRetido()) {
			final BigDecimal valorIss = notaFiscalViewModel.getCalcularValorImpostoNota(
					notaFiscalViewModel.getNotaFiscalServico().getAliquotaIssRetido(),
					notaFiscalViewModel.getNotaFiscalServico().getValorLiquidoRps());

			notaFiscalViewModel.getNotaFiscalServico().setValorIssRetido(valorIss);
		} else {
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido(BigDecimal.ZERO);
			notaFiscalViewModel.getNotaFiscalServico().setValorIssRetido(BigDecimal.ZERO);
		}
	}
	
	public void updateDataBind() {
		if (bindingContext != null)
			bindingContext.dispose();
		bindingContext = initDataBinding();
		// The second call replaces the context built just above, so only the enable/disable
		// binding context is kept for the next dispose.
		bindingContext = initDataBindingEnableDisable();
	}

	/**
	 * Orders items by position in descending order, so the item with the highest position comes
	 * first; a null position would throw here.
	 */
	private void sortItens() {
		Collections.sort(notaFiscalViewModel.getNotaFiscalServico().getItensServico(), new Comparator<ItemNotaFiscalServico>() {
			@Override
			public int compare(ItemNotaFiscalServico a, ItemNotaFiscalServico b) {
				return b.getPosicaoItem().compareTo(a.getPosicaoItem());
			}
		});
	}
	
	/**
	 * Closes the gap left by a removed item: every item above the removed position moves down by
	 * one, e.g. positions 1,2,4,5 after removing 3 become 1,2,3,4.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ItemNotaFiscalServico infs : notaFiscalViewModel.getNotaFiscalServico().getItensServico()) {
			if (infs.getPosicaoItem() > posicao)
				infs.setPosicaoItem(infs.getPosicaoItem() - 1);
		}
	}
	
	/**
	 * The first call captures the note total as the original net value and clears the flag, so
	 * later calls restore that same captured value instead of recomputing it.
	 */
	private void resetarValorLiquido() {
		if (isValorLiquidoOriginal) {
			valorLiquidoOriginal = notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
			isValorLiquidoOriginal = false;
		}

		// Overwrites any net value derived from retentions with the captured original, so retained
		// taxes are applied to the undiscounted base each time.
		notaFiscalViewModel.getNotaFiscalServico().setValorLiquidoRps(valorLiquidoOriginal);
	}
	
	/**
	 * Builds the approximate-tax message as the configured text, the percentage and the amount.
	 * Example: a net value of 200.00 with 13.45% gives 200.00 * 13.45 / 100 = 26.90.
	 */
	private void calcularTributosAproximados() throws ParametrosImpostosNFSeException {
		notaFiscalViewModel.getNotaFiscalServico().setDescricaoImposto(
				new StringBuilder(String.valueOf(EmpresaHelper.getParametrosImpostosNFSe().getMensagemTributos()))
						.append(" ")
						.append(EmpresaHelper.getParametrosImpostosNFSe().getPercentualAproxTributo())
						.append("% ")
						.append(formatterMoney(MoneyHelper.dividir(
								MoneyHelper.multiplicar(
										notaFiscalViewModel.getNotaFiscalServico().getValorLiquidoRps(),
										EmpresaHelper.getParametrosImpostosNFSe().getPercentualAproxTributo()),
								MoneyHelper.ONE_HUNDRED)))
				.toString());
	}
	
	/**
	 * A saved note is dirty per the view model; a new note counts as dirty once it has at least
	 * one item.
	 */
	@Override
	public boolean isDirty() {
		final NotaFiscalServico nfs = notaFiscalViewModel.getNotaFiscalServico();
		if (nfs == null) {
			return false;
		}

		if (nfs.getId() != null) {
			return notaFiscalViewModel.isDirty();
		}

		return !nfs.getItensServico().isEmpty();
	}
	
	/**
	 * A positive difference between net value and amount paid is a balance still owed (blue); zero
	 * or negative is change to give back (red).
	 */
	public Color getNameLabelTroco() {
		final BigDecimal troco = MoneyHelper.subtrair(notaFiscalViewModel.getNotaFiscalServico().getValorLiquidoRps(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalPago());
		if (troco.compareTo(BigDecimal.ZERO) > 0) {
			sctnTroco.setText("SALDO");
			return SWTResourceManager.getColor(SWT.COLOR_BLUE);
		} else {
			sctnTroco.setText("TROCO");
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		}
	}
	
	/**
	 * Without a client there is nothing to show, so no dialog opens.
	 */
	public void openObservacaoClienteDialog() {
		if(notaFiscalViewModel.getNotaFiscalServico().getTomador() == null) {
			return;
		}
		
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(notaFiscalViewModel.getNotaFiscalServico().getTomador());
		dialog.open();
	}
}
