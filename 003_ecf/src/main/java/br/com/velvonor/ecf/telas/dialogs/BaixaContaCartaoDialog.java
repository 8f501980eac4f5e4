/*
 * Shows card-payment accounts in a checkbox table, lets the user adjust each unpaid account's
 * machine and advance fee percentages, and settles the checked accounts. createDialogArea builds
 * the table and four total labels, seeds each account's paid value, starts with every account
 * selected and binds the labels to the four total fields. Check changes and fee edits both end in
 * setTotalizadorContas, which re-sums contasSelecionadas and rebuilds the bindings so the labels
 * show the new sums. okPressed reloads each selected account through the view model, reapplies the
 * edited percentages and stamps the payment date. It then either adds the account to one shared
 * ContasAgrupadas, when its card machine settles as AGRUPADA, or generates an individual bank
 * movement; a filled group then gets averaged rates and one bank movement of its own.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.cte.FormaPagamentoCTE;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoBaixaContaCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.editingSupport.EditarTaxaAntecipacaoContaPagarReceber;
import br.com.velvonor.ecf.telas.editingSupport.EditarTaxaMaquinaContaPagarReceber;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Holds two lists: contas, which the table always shows in full, and contasSelecionadas, which
 * drives the totals and the settlement; both start with the same accounts.
 */
public class BaixaContaCartaoDialog extends VelvonorDialog {
	/**
	 * Replaced by each initDataBinding call, including the calls made from setTotalizadorContas,
	 * so it refers to the most recently built context.
	 */
	private DataBindingContext bindingContext;
	private Logger log = Logger.getLogger(BaixaContaCartaoDialog.class);
	/**
	 * Never null after the constructor; initDataBinding feeds the table from a copy of this list,
	 * so the table lists every account whether or not it is checked.
	 */
	private List<ContaPagarReceber> contas = new ArrayList<>();
	/**
	 * The accounts okPressed settles and setTotalizadorContas sums; it is filled from contas in
	 * createDialogArea, and updateContasSelecionadas swaps in a fresh copy after each check
	 * change.
	 */
	private LinkedList<ContaPagarReceber> contasSelecionadas = new LinkedList<>();
	private Table tableContas;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private CheckboxTableViewer ctv;
	private Label lblValortotalcontas;
	private Label lblValortaxamaquina;
	private Label lblvalorTaxaAntecipacao;
	private Label lblValorfinal;
	/**
	 * Used by okPressed to reload each account, save it and generate bank movements.
	 */
	private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();

	/**
	 * These four totals are read by PojoProperties bindings through their public getters by
	 * property name, so renaming a field or its getter silently breaks the matching label.
	 */
	private BigDecimal valorTotalContas = BigDecimal.ZERO;
	private BigDecimal valorTaxaAntecipacaoMaquina = BigDecimal.ZERO;
	private BigDecimal valorTaxaMaquina = BigDecimal.ZERO;
	private BigDecimal valorFinal = BigDecimal.ZERO;
	/**
	 * When false the dialog is view-only: check changes are undone, fee cells are not editable,
	 * the totals area is disabled, OK is disabled and okPressed refuses to run.
	 */
	private boolean edicaoHabilitada;

	public BaixaContaCartaoDialog(List<ContaPagarReceber> contas, boolean edicaoHabilitada) {
		
		this.edicaoHabilitada = edicaoHabilitada; // atributo usado para identificar se uma conta ja foi baixada ou nao
		// A null list becomes empty so the loops in createDialogArea and setTotalizadorContas have
		// something to iterate.
		this.contas = contas == null ? new ArrayList<>() : contas;
		// DIALOG_TRIM gives a title bar, close box and border but no resize flag.
		setShellStyle(SWT.DIALOG_TRIM);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		Composite compositeMiddle = new Composite(area, SWT.NONE);
		compositeMiddle.setLayout(new GridLayout(1, false));

		compositeMiddle.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Checkbox table with one check per account; the check state, not the row selection,
		// decides which accounts are settled.
		ctv = CheckboxTableViewer.newCheckList(compositeMiddle, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tableContas = ctv.getTable();
		tableContas.setLinesVisible(true);
		tableContas.setHeaderVisible(true);
		tableContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// A check change is accepted only in edit mode and only for an account with no payment
		// date; any other change is undone further down.
		ctv.addCheckStateListener((event) -> {
			if (edicaoHabilitada && (((ContaPagarReceber) event.getElement()).getDataPagamento() == null)) {
				// The contains tests keep each account in the list at most once, so an account is
				// never counted twice in the totals.
				if (event.getChecked() && !contasSelecionadas.contains(event.getElement())) {
					contasSelecionadas.add((ContaPagarReceber) event.getElement());
				} else if (!event.getChecked() && contasSelecionadas.contains(event.getElement())) {
					// indexOf finds the element by equals, and the matching entry is removed from
					// the list.
					contasSelecionadas.remove(contasSelecionadas.get(contasSelecionadas.indexOf(event.getElement())));
				}
				// Passes the field itself; updateContasSelecionadas copies it into a new list and
				// then recomputes the totals.
				updateContasSelecionadas(contasSelecionadas);
			} else {
				// Rejected changes are reverted by checking the row again, so already paid rows
				// and every row of a view-only dialog stay checked.
				ctv.setChecked(event.getElement(), true);
			}

		});

		TableViewerColumn tvcNumero = new TableViewerColumn(ctv, SWT.NONE);
		// Each label provider casts the element to ContaPagarReceber and shows an empty cell when
		// the field it reads is null.
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getNumeroDocumento() != null)
					return contaPagarReceber.getNumeroDocumento().toString();
				return "";
			}
		});
		TableColumn tblclmnNmero = tvcNumero.getColumn();
		tblclmnNmero.setWidth(60);
		tblclmnNmero.setText("Número");

		TableViewerColumn tvcVencimento = new TableViewerColumn(ctv, SWT.NONE);
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getDataVencimento() != null)
					return contaPagarReceber.getDataVencimentoFormatadoPadrao();

				return "";
			}
		});
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(80);
		tblclmnVencimento.setText("Vencimento");

		TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(ctv, SWT.NONE);
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getNumeroDocumentoOrigem() != null)
					return contaPagarReceber.getNumeroDocumentoOrigem().toString();
				return "";
			}
		});
		TableColumn tblclmnNDoc = tvcNumeroDocumento.getColumn();
		tblclmnNDoc.setWidth(55);
		tblclmnNDoc.setText("Nº Doc");

		TableViewerColumn tvcOrigem = new TableViewerColumn(ctv, SWT.NONE);
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getOrigem() != null)
					return contaPagarReceber.getOrigem().getDescricao();
				return "";
			}
		});
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(55);
		tblclmnOrigem.setText("Origem");

		TableViewerColumn tvcCliente = new TableViewerColumn(ctv, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getClienteFornecedor() != null)
					return contaPagarReceber.getClienteFornecedor().getNome();
				return "";
			}
		});
		TableColumn tblclmnClienteFornecedor = tvcCliente.getColumn();
		tblclmnClienteFornecedor.setWidth(260);
		tblclmnClienteFornecedor.setText("Cliente");

		TableViewerColumn tvcValor = new TableViewerColumn(ctv, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getValor() != null)
					return NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValor());
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor bruto");

		TableViewerColumn tvcTaxaMaquina = new TableViewerColumn(ctv, SWT.NONE);
		tvcTaxaMaquina.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				// The null test is on the fee amount while the text shows the fee percentage, so
				// the cell stays blank until an amount exists.
				if (contaPagarReceber.getValorTaxaMaquina() != null)
					return FormatterHelper.getDecimalFormat().format(contaPagarReceber.getPercentualTaxaMaquina()) + "%";
				return "";
			}
		});
		// Fee cells follow the same rule as the check listener: editable only in edit mode and
		// only for accounts without a payment date.
		tvcTaxaMaquina.setEditingSupport(new EditarTaxaMaquinaContaPagarReceber(ctv) {
			@Override
			protected boolean canEdit(Object element) {
				if (edicaoHabilitada && ((ContaPagarReceber) element).getDataPagamento() == null)
					return true;
				return false;
			}

			@Override
			protected void setValue(Object element, Object value) {
				super.setValue(element, value);
				// Totals are rebuilt from contasSelecionadas, so an edit on an unchecked row
				// updates its own cells after the refresh but leaves the summary labels unchanged.
				setTotalizadorContas(contasSelecionadas);
			}
		});
		TableColumn tblclmnTaxaMaquina = tvcTaxaMaquina.getColumn();
		tblclmnTaxaMaquina.setWidth(65);
		tblclmnTaxaMaquina.setText("Taxa maq.");

		TableViewerColumn tvcValorTaxaMaquina = new TableViewerColumn(ctv, SWT.NONE);
		tvcValorTaxaMaquina.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getValorTaxaMaquina() != null)
					return NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValorTaxaMaquina());
				return "";
			}
		});
		TableColumn tblclmnValorTaxaMaquina = tvcValorTaxaMaquina.getColumn();
		tblclmnValorTaxaMaquina.setWidth(60);
		tblclmnValorTaxaMaquina.setToolTipText("Valor da taxa da máquina");
		tblclmnValorTaxaMaquina.setText("Vl taxa");

		TableViewerColumn tvcTaxaAntecipacao = new TableViewerColumn(ctv, SWT.NONE);
		tvcTaxaAntecipacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getValorTaxaAntecipacaoMaquina() != null)
					return FormatterHelper.getDecimalFormat()
							.format(contaPagarReceber.getPercentualTaxaAntecipacaoMaquina()) + "%";
				return "";
			}
		});
		// Same editing rule and the same total recalculation as the machine fee column, applied to
		// the advance fee percentage.
		tvcTaxaAntecipacao.setEditingSupport(new EditarTaxaAntecipacaoContaPagarReceber(ctv) {
			@Override
			protected boolean canEdit(Object element) {
				if (edicaoHabilitada && ((ContaPagarReceber) element).getDataPagamento() == null)
					return true;
				return false;
			}

			@Override
			protected void setValue(Object element, Object value) {
				super.setValue(element, value);
				setTotalizadorContas(contasSelecionadas);
			}
		});
		TableColumn tblclmnTaxaAntecipacao = tvcTaxaAntecipacao.getColumn();
		tblclmnTaxaAntecipacao.setWidth(103);
		tblclmnTaxaAntecipacao.setText("Taxa antecipação");

		TableViewerColumn tvcValorTaxaAntecipacao = new TableViewerColumn(ctv, SWT.NONE);
		tvcValorTaxaAntecipacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getValorTaxaAntecipacaoMaquina() != null)
					return NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValorTaxaAntecipacaoMaquina());
				return "";
			}
		});
		TableColumn tblclmnValorTaxaAntecipacao = tvcValorTaxaAntecipacao.getColumn();
		tblclmnValorTaxaAntecipacao.setWidth(103);
		tblclmnValorTaxaAntecipacao.setText("Valor antecipação");

		TableViewerColumn tvcValorFinal = new TableViewerColumn(ctv, SWT.NONE);
		TableColumn tblclmnValorFinal = tvcValorFinal.getColumn();
		tvcValorFinal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				// Shows the paid value, which setPrevisaoValorPago seeds before the table is first
				// filled.
				if (contaPagarReceber.getValorPago() != null)
					return NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValorPago());
				return "";
			}
		});
		tblclmnValorFinal.setWidth(100);
		tblclmnValorFinal.setText("Valor líquido");

		TableViewerColumn tvcParcela = new TableViewerColumn(ctv, SWT.NONE);
		tvcParcela.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getNrParcela() != null)
					return contaPagarReceber.getNrParcela().toString();
				return "";
			}
		});
		TableColumn tblclmnParcela = tvcParcela.getColumn();
		tblclmnParcela.setWidth(50);
		tblclmnParcela.setText("Parcela");

		TableViewerColumn tvcEmissao = new TableViewerColumn(ctv, SWT.NONE);
		tvcEmissao.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ContaPagarReceber contaPagarReceber = (ContaPagarReceber) element;
				if (contaPagarReceber.getDataEmissaoDocumento() != null)
					return contaPagarReceber.getDataEmissaoDocumentoFormatadoPadrao();
				return "";
			}
		});
		TableColumn tblclmnEmisso = tvcEmissao.getColumn();
		tblclmnEmisso.setWidth(80);
		tblclmnEmisso.setText("Emissão");

		Composite compositeDown = new Composite(area, SWT.NONE);
		compositeDown.setLayout(new GridLayout(4, false));
		GridData gd_compositeDown = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		compositeDown.setLayoutData(gd_compositeDown);
		// Disables the four total sections when the dialog is view-only.
		compositeDown.setEnabled(edicaoHabilitada);

		// Each Section pairs a title with one large label whose text is set only by the bindings
		// in initDataBinding.
		Section sctnValor = formToolkit.createSection(compositeDown, Section.TITLE_BAR);
		sctnValor.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		GridData gd_sctnValor = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_sctnValor.widthHint = 158;
		sctnValor.setLayoutData(gd_sctnValor);
		formToolkit.paintBordersFor(sctnValor);
		sctnValor.setText("Valor bruto");

		Composite compositeValorTotal = new Composite(sctnValor, SWT.NONE);
		formToolkit.adapt(compositeValorTotal);
		formToolkit.paintBordersFor(compositeValorTotal);
		sctnValor.setClient(compositeValorTotal);
		compositeValorTotal.setLayout(new GridLayout(1, false));

		lblValortotalcontas = new Label(compositeValorTotal, SWT.NONE);
		lblValortotalcontas.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		lblValortotalcontas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblValortotalcontas, true, true);

		Section sctnTaxaMquina = formToolkit.createSection(compositeDown, Section.TITLE_BAR);
		sctnTaxaMquina.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		sctnTaxaMquina.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		GridData gdSctnTaxaMquina = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTaxaMquina.widthHint = 206;
		sctnTaxaMquina.setLayoutData(gdSctnTaxaMquina);
		formToolkit.paintBordersFor(sctnTaxaMquina);
		sctnTaxaMquina.setText("Taxa da máquina ");

		Composite compositeValorTotalTaxaMaquina = new Composite(sctnTaxaMquina, SWT.NONE);
		formToolkit.adapt(compositeValorTotalTaxaMaquina);
		formToolkit.paintBordersFor(compositeValorTotalTaxaMaquina);
		sctnTaxaMquina.setClient(compositeValorTotalTaxaMaquina);
		compositeValorTotalTaxaMaquina.setLayout(new GridLayout(1, false));

		lblValortaxamaquina = new Label(compositeValorTotalTaxaMaquina, SWT.NONE);
		lblValortaxamaquina.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		lblValortaxamaquina.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblValortaxamaquina, true, true);

		Section sctnTaxa = formToolkit.createSection(compositeDown, Section.TITLE_BAR);
		sctnTaxa.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		sctnTaxa.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		GridData gdSctnTaxa = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTaxa.widthHint = 125;
		sctnTaxa.setLayoutData(gdSctnTaxa);
		formToolkit.paintBordersFor(sctnTaxa);
		sctnTaxa.setText("Taxa antecipação ");

		Composite compositeMulta = new Composite(sctnTaxa, SWT.NONE);
		formToolkit.adapt(compositeMulta);
		formToolkit.paintBordersFor(compositeMulta);
		sctnTaxa.setClient(compositeMulta);
		compositeMulta.setLayout(new GridLayout(1, false));

		lblvalorTaxaAntecipacao = new Label(compositeMulta, SWT.NONE);
		lblvalorTaxaAntecipacao.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		lblvalorTaxaAntecipacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblvalorTaxaAntecipacao, true, true);

		Section sctnValorFinal = formToolkit.createSection(compositeDown, Section.TITLE_BAR);
		sctnValorFinal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnValorFinal.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		GridData gdSctnValorFinal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnValorFinal.widthHint = 173;
		sctnValorFinal.setLayoutData(gdSctnValorFinal);
		formToolkit.paintBordersFor(sctnValorFinal);
		sctnValorFinal.setText("Valor líquido");

		Composite compositeValorFinal = new Composite(sctnValorFinal, SWT.NONE);
		formToolkit.adapt(compositeValorFinal);
		formToolkit.paintBordersFor(compositeValorFinal);
		sctnValorFinal.setClient(compositeValorFinal);
		compositeValorFinal.setLayout(new GridLayout(1, false));

		lblValorfinal = new Label(compositeValorFinal, SWT.NONE);
		lblValorfinal.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		lblValorfinal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblValorfinal, true, true);
		
		if(!edicaoHabilitada) {
			// deixa apenas habilitado o botão cancelar
			disableButtonOk();
		}

		// Order matters: every account is selected and given a seeded paid value before the first
		// totals pass, and that pass installs the content provider and input that setAllChecked
		// needs to find the rows.
		contasSelecionadas.addAll(contas);
		setPrevisaoValorPago(contas);
		setTotalizadorContas(contas);
		ctv.setAllChecked(true);
		// A second binding pass replaces the context built inside setTotalizadorContas and stores
		// it in the field.
		bindingContext = initDataBinding();

		return area;
	}

	/**
	 * Overwrites each account's paid value with its value including interest and fine, so the
	 * Valor líquido column and valorFinal start from that amount.
	 */
	private void setPrevisaoValorPago(List<ContaPagarReceber> contas) {

		for (ContaPagarReceber contaPagarReceber : contas) {
			contaPagarReceber.setValorPago(contaPagarReceber.getValorTotalJurosMulta());
		}

	}

	/**
	 * Resets all four totals and sums the given list. A null value on any account makes add throw,
	 * while a null fee counts as zero. A missing paid value falls back to the value with interest and fine.
	 */
	private void setTotalizadorContas(List<ContaPagarReceber> contasFiltradas) {
		// Example: two accounts with values 100 and 50, machine fees 2.00 and null, paid values 98
		// and null, and 50 with interest and fine on the second, give totals 150, 2.00 and 148.
		valorTotalContas = BigDecimal.ZERO;
		valorTaxaAntecipacaoMaquina = BigDecimal.ZERO;
		valorTaxaMaquina = BigDecimal.ZERO;
		valorFinal = BigDecimal.ZERO;
		for (ContaPagarReceber contaPagarReceber : contasFiltradas) {
			valorTotalContas = valorTotalContas.add(contaPagarReceber.getValor());
			valorTaxaAntecipacaoMaquina = valorTaxaAntecipacaoMaquina
					.add(contaPagarReceber.getValorTaxaAntecipacaoMaquina() == null ? BigDecimal.ZERO : contaPagarReceber.getValorTaxaAntecipacaoMaquina());
			valorTaxaMaquina = valorTaxaMaquina.add(contaPagarReceber.getValorTaxaMaquina() == null ? BigDecimal.ZERO : contaPagarReceber.getValorTaxaMaquina());
			valorFinal = valorFinal.add(contaPagarReceber.getValorPago() == null ? contaPagarReceber.getValorTotalJurosMulta() : contaPagarReceber.getValorPago());
		}

		// PojoProperties observables do not report later field changes, so the labels only show
		// new totals when a fresh binding copies the values into them; this call also resets the
		// table input.
		initDataBinding();
		// Redraws every row so edited fee percentages and recalculated amounts appear.
		ctv.refresh();
	}

	/**
	 * Replaces the field with a copy of the given list before summing, so later edits to the
	 * argument list do not reach the selection.
	 */
	private void updateContasSelecionadas(List<ContaPagarReceber> contas) {
		contasSelecionadas = new LinkedList<>(contas);
		setTotalizadorContas(contas);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed opening size in pixels; the thirteen data columns set above total 1151 pixels of
		// width.
		return new Point(1080, 650);
	}

	@Override
	protected void validar(Object obj) throws ValidationException {
		try {
			ValidatorHelper.validar(obj);
		} catch (ValidationException e) {
			throw e;
		}
	}

	/**
	 * Filtra e utiliza apenas as contas à débito e/ou crédito
	 */
	public List<ContaPagarReceber> filterContasPorFormaPagamento(List<ContaPagarReceber> contas) {

		// Keeps only accounts paid by card debit or card credit, in input order; accounts with no
		// payment form are left out and the input list is not modified.
		List<ContaPagarReceber> novaListaContas = Lists.newArrayList();

		for (ContaPagarReceber conta : contas) {

			if ((conta.getFormaPagamento() != null)
					&& (conta.getFormaPagamento().equals(FormaPagamentoEnum.CARTAODEBITO)
							|| conta.getFormaPagamento().equals(FormaPagamentoEnum.CARTAOCREDITO))) {
				novaListaContas.add(conta);

			}
		}

		return novaListaContas;
	}

	@Override
	protected void okPressed() {

		try {
			
			// Checked again here even though OK is disabled in view-only mode.
			if (!edicaoHabilitada) {
				NotifierHelper.notifyWarn("Atenção", "Não é possível alterar conta(s) baixada(s)");
				return;
			}
			
			// Stops with a warning when every row is unchecked.
			if (contasSelecionadas.isEmpty()) {
				NotifierHelper.notifyWarn("Atenção", "Selecione ao menos uma conta para baixar");
				return;
			}

			// A single group collects every account whose machine settles as AGRUPADA; the running
			// sums below feed it across loop iterations.
			ContasAgrupadas contasAgrupada = new ContasAgrupadas();
			BigDecimal valorTotalConta = BigDecimal.ZERO;
			BigDecimal valorTotalPagoConta = BigDecimal.ZERO;
			// jurosDesconto and multa are never changed in this method, so the group's discount
			// and fine are always set to zero.
			BigDecimal jurosDesconto = BigDecimal.ZERO;
			BigDecimal multa = BigDecimal.ZERO;

			for (ContaPagarReceber contaBaixada : contasSelecionadas) {

				// The edited percentages are read from the table's object before the reload, so
				// they can be reapplied to whatever find returns.
				BigDecimal taxaMaquina = contaBaixada.getPercentualTaxaMaquina();
				BigDecimal taxaAntecipacao = contaBaixada.getPercentualTaxaAntecipacaoMaquina();

				// ajusta o objeto com alterações feitas na tabela
				contaBaixada = viewModel.find(contaBaixada.getId()); //recupera a conta pagar do banco
				

				// An account without a card machine takes the machine from its originating
				// document, which decides below whether it is grouped.
				if (contaBaixada.getMaquinaCartao() == null) {
					migrarMaquinaVendaParaConta(contaBaixada);
				}

				// Reapplies the captured percentages and then runs the three recalculation
				// methods, with the paid value recalculated last.
				contaBaixada.setPercentualTaxaMaquina(taxaMaquina);
				contaBaixada.setPercentualTaxaAntecipacaoMaquina(taxaAntecipacao);
				contaBaixada.atualizarValorTaxaMaquina();
				contaBaixada.atualizarValorTaxaAntecipacaoMaquina();
				contaBaixada.atualizarValorPago();

				// Once stamped, the account counts as paid, which is the test the check listener
				// and canEdit use.
				contaBaixada.setDataPagamento(new Date());
				// The advance amount is appended only when it is nonzero; for example an
				// observation "X" with an advance of 3.50 becomes "X, antecipação: (R$3.50)".
				contaBaixada.setObservacao(contaBaixada.getObservacao() + (contaBaixada.getValorAntecipacaoContaCartao().compareTo(BigDecimal.ZERO) != 0? ", antecipação: (R$" + contaBaixada.getValorAntecipacaoContaCartao() + ")" : ""));
				
				
				/* tratamento para contas agrupadas */
				if (contaBaixada.getMaquinaCartao() != null && contaBaixada.getMaquinaCartao().getTipoBaixa().equals(TipoBaixaContaCartaoEnum.AGRUPADA)) {
					// Links the account to the shared group and adds it to the group's list, whose
					// size later divides the summed percentages.
					contasAgrupada.setContaCartaoCredito(true);
					contaBaixada.setContaAgrupada(contasAgrupada);
					contasAgrupada.getContasPagarReceber().add(contaBaixada);

					// These header fields are overwritten for each grouped account, so the group
					// keeps the values of the last grouped account processed.
					contasAgrupada.setEmpresa(contaBaixada.getEmpresa());
					contasAgrupada.setClienteFornecedor(contaBaixada.getClienteFornecedor());
					contasAgrupada.setMaquinaCartao(contaBaixada.getMaquinaCartao());
					contasAgrupada.setTipo(contaBaixada.getTipo());

					/* copia conta bancaria da máquina para conta baixa, senao usa a conta baixa da própria conta */
					contasAgrupada.setContaBaixa(contaBaixada.getMaquinaCartao().getContaBancaria() != null ? contaBaixada.getMaquinaCartao().getContaBancaria() : contaBaixada.getContaBaixa());
					// The group's settlement date is the moment of this call, and its due date is
					// taken from the current account.
					contasAgrupada.setDataBaixa(new Date());
					contasAgrupada.setDataVencimento(contaBaixada.getDataVencimento());

					// Running gross total; the group holds the cumulative sum after each grouped
					// account.
					valorTotalConta = valorTotalConta.add(contaBaixada.getValor());
					contasAgrupada.setValorTotalContas(valorTotalConta);

					contasAgrupada.setDesconto(jurosDesconto);

					// Percentages are summed here and divided by the account count after the loop,
					// giving an average: 2.00 and 3.00 sum to 5.00 and become 2.5.
					BigDecimal percentualTaxaAntecipacaoMaquina = contaBaixada
							.getPercentualTaxaAntecipacaoMaquina() == null ? BigDecimal.ZERO
									: contaBaixada.getPercentualTaxaAntecipacaoMaquina();
					contasAgrupada.setPercentualTaxaAntecipacaoMaquina(
							contasAgrupada.getPercentualTaxaAntecipacaoMaquina().add(percentualTaxaAntecipacaoMaquina));

					BigDecimal percentualTaxaMaquina = contaBaixada
							.getPercentualTaxaMaquina() == null ? BigDecimal.ZERO
									: contaBaixada.getPercentualTaxaMaquina();
					contasAgrupada.setPercentualTaxaMaquina(
							contasAgrupada.getPercentualTaxaMaquina().add(percentualTaxaMaquina));

					BigDecimal valorTaxaAntecipacaoMaquina = contaBaixada
							.getValorTaxaAntecipacaoMaquina() == null ? BigDecimal.ZERO
									: contaBaixada.getValorTaxaAntecipacaoMaquina();
					// Fee amounts are summed rather than averaged, reading the group's
					// getValorTaxaAntecipacaoMaquinaSemCalculo value as the running total.
					contasAgrupada.setValorTaxaAntecipacaoMaquina(contasAgrupada
							.getValorTaxaAntecipacaoMaquinaSemCalculo().add(valorTaxaAntecipacaoMaquina));

					// Same running sum for the machine fee amount, with a null amount on the
					// account counted as zero.
					BigDecimal valorTaxaMaquina = contaBaixada
							.getValorTaxaMaquina() == null ? BigDecimal.ZERO
									: contaBaixada.getValorTaxaMaquina();
					contasAgrupada.setValorTaxaMaquina(
							contasAgrupada.getValorTaxaMaquinaSemCalculo().add(valorTaxaMaquina));

					contasAgrupada.setMulta(multa);

					// The group's paid total sums each account's value with interest and fine; it
					// is assigned to the group once, after the loop.
					valorTotalPagoConta = valorTotalPagoConta.add(contaBaixada.getValorTotalJurosMulta());
					// The receipt number is overwritten per account, so the last grouped account's
					// number remains.
					contasAgrupada.setNumeroRecibo(contaBaixada.getNumeroRecibo());

					// Builds a list of document numbers, such as "Agrupamento das Contas Nº 10,
					// 11, 12" after three grouped accounts.
					if (contasAgrupada.getObservacao() != null && !contasAgrupada.getObservacao().isEmpty()) {
						contasAgrupada
								.setObservacao(contasAgrupada.getObservacao() + ", " + contaBaixada.getNumeroDocumento());
					} else {
						contasAgrupada.setObservacao("Agrupamento das Contas Nº " + contaBaixada.getNumeroDocumento());
					}

					// The group is saved after every grouped account, and saved once more after
					// the loop with the averaged rates.
					new ContasAgrupadasService().salvar(contasAgrupada); // salva ou atualiza as contas agrupadas
				} else {
					// Accounts outside a grouped machine get their own bank movement; the group
					// argument is null and the flag is false.
					viewModel.gerarMovimentacaoBancaria(contaBaixada, null, false);
				}

				// Every selected account is saved, whether or not it was grouped.
				viewModel.salvar(contaBaixada);
				 
			}

			// This runs only when the loop put at least one reloaded account into the group, so
			// the decision here matches the per-account decision inside the loop.
			if (!contasAgrupada.getContasPagarReceber().isEmpty()) { // atualiza o valor pago nas contas somente se for do
																	// tipo agrupada.
				contasAgrupada.setDesconto(contasAgrupada.getDesconto());
				// The group count used in the divisions below is at least one because of the
				// emptiness check above.
				contasAgrupada.setValorTotalPago(valorTotalPagoConta);
				// usa a média das taxas das contas agrupadas
				contasAgrupada.setPercentualTaxaAntecipacaoMaquina(
						contasAgrupada.getPercentualTaxaAntecipacaoMaquina().divide(
								new BigDecimal(contasAgrupada.getContasPagarReceber().size()), MoneyHelper.getMathContext()));
				
			
				// Averages the machine percentage through MoneyHelper.dividir, while the advance
				// percentage above divides with MoneyHelper's math context.
				contasAgrupada.setPercentualTaxaMaquina(
						MoneyHelper.dividir(contasAgrupada.getPercentualTaxaMaquina(), new BigDecimal(contasAgrupada.getContasPagarReceber().size()), 2)
								);

				// salva novamente contas agrupadas
				new ContasAgrupadasService().salvar(contasAgrupada);

				// gera a movimentação bancária das contas agrupadas
				viewModel.gerarMovimentacaoBancaria(null, contasAgrupada, true);
			}

			// Reached only when every account and the group were saved; the dialog then closes
			// through the inherited okPressed.
			MessageHelper.openInformation("Conta(s) baixada(s) com sucesso!");
			super.okPressed();
		} catch (Exception e) {
			// Any failure is logged and shown, and the inherited okPressed is skipped, so the
			// dialog stays open.
			log.error(e.getMessage(), e);
			MessageHelper.openErrorStatus("Erro ao baixar a conta", e.getMessage());
		}

	}

	/**
	 * Define na conta a máquina de cartão da primeira forma de pagamento do
	 * documento de origem que tiver uma máquina.
	 */
	private void migrarMaquinaVendaParaConta(ContaPagarReceber contaPagarReceber) {
		// Sources are tested in a fixed order and only the first non-null one is examined; if that
		// one has no payment form with a machine, the method returns without trying the later
		// sources.
		if (contaPagarReceber.getAuxiliarVenda() != null) {

			// Takes the machine from the first payment form that has one; later payment forms are
			// ignored.
			for (FormaPagamentoAuxiliarVenda pgto : contaPagarReceber.getAuxiliarVenda().getFormasPagamento()) {
				if (pgto.getMaquinaCartao() != null) {
					contaPagarReceber.setMaquinaCartao(pgto.getMaquinaCartao());
					break;
				}
			}
			return;
		}

		// Consumer invoice source, checked only when the account has no auxiliary sale.
		if (contaPagarReceber.getNotaFiscalConsumidor() != null) {
			for (FormaPagamentoNFC pgto : contaPagarReceber.getNotaFiscalConsumidor().getFormasPagamentos()) {
				if (pgto.getMaquinaCartao() != null) {
					contaPagarReceber.setMaquinaCartao(pgto.getMaquinaCartao());
					break;
				}
			}
			return;
		}

		// Invoice source, checked only when the two sources above are null.
		if (contaPagarReceber.getNotaFiscal() != null) {
			for (FormaPagamentoNF pgto : contaPagarReceber.getNotaFiscal().getFormasPagamento()) {
				if (pgto.getMaquinaCartao() != null) {
					contaPagarReceber.setMaquinaCartao(pgto.getMaquinaCartao());
					break;
				}
			}
			return;
		}

		// Service invoice source.
		if (contaPagarReceber.getNotaFiscalServico() != null) {
			for (FormaPagamentoNFS pgto : contaPagarReceber.getNotaFiscalServico().getFormasPagamentos()) {
				if (pgto.getMaquinaCartao() != null) {
					contaPagarReceber.setMaquinaCartao(pgto.getMaquinaCartao());
					break;
				}
			}
			return;
		}

		// Auxiliary service source.
		if (contaPagarReceber.getAuxiliarServico() != null) {
			for (FormaPagamentoAuxiliarServico pgto : contaPagarReceber.getAuxiliarServico().getFormasPagamentos()) {
				if (pgto.getMaquinaCartao() != null) {
					contaPagarReceber.setMaquinaCartao(pgto.getMaquinaCartao());
					break;
				}
			}
			return;
		}

		// CTE source.
		if (contaPagarReceber.getCte() != null) {
			for (FormaPagamentoCTE pgto : contaPagarReceber.getCte().getFormasPagamento()) {
				if (pgto.getMaquinaCartao() != null) {
					contaPagarReceber.setMaquinaCartao(pgto.getMaquinaCartao());
					break;
				}
			}
			return;
		}

		// Return or exchange source, the last one tried; when every source is null the machine
		// stays null and the account is settled individually.
		if (contaPagarReceber.getDevolucaoTroca() != null) {
			for (FormaPagamentoDevolucaoProduto pgto : contaPagarReceber.getDevolucaoTroca()
					.getFormasPagamento()) {
				if (pgto.getMaquinaCartao() != null) {
					contaPagarReceber.setMaquinaCartao(pgto.getMaquinaCartao());
					break;
				}
			}
			return;
		}
	}

	@Override
	protected void cancelPressed() {
		// Discards pending changes through EntityManagerHelper before the dialog closes with
		// Cancel.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window goes through this method rather than cancelPressed, so the revert is
		// repeated here.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();
	}

	@Override
	public String getTitleDialog() {
		// Title and message text depend on whether the dialog is in edit mode or view-only mode.
		if (edicaoHabilitada) {
			return "Baixa de contas de cartões";
		}
		return "Contas de cartão baixadas";
	}

	@Override
	public String getMessageDialog() {
		if (edicaoHabilitada) {
			return "Selecione as contas que deseja realizar a baixa";
		}
		return "Contas baixadas - Apenas visualização";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("contasCartao/processamentoCartao32px.png");
	}

	/**
	 * These accessors are the properties named in initDataBinding; the setters let the binding
	 * write back, though labels never produce user input.
	 */
	public BigDecimal getValorTotalContas() {
		return valorTotalContas;
	}

	public void setValorTotalContas(BigDecimal valorTotalContas) {
		this.valorTotalContas = valorTotalContas;
	}

	public BigDecimal getValorTaxaMaquina() {
		return valorTaxaMaquina;
	}

	public void setValorTaxaMaquina(BigDecimal valorTaxaMaquina) {
		this.valorTaxaMaquina = valorTaxaMaquina;
	}

	public BigDecimal getValorTaxaAntecipacaoMaquina() {
		return valorTaxaAntecipacaoMaquina;
	}

	public void setValorTaxaAntecipacaoMaquina(BigDecimal valorTaxaAntecipacaoMaquina) {
		this.valorTaxaAntecipacaoMaquina = valorTaxaAntecipacaoMaquina;
	}

	public BigDecimal getValorFinal() {
		return valorFinal;
	}

	public void setValorFinal(BigDecimal valorFinal) {
		this.valorFinal = valorFinal;
	}

	protected DataBindingContext initDataBinding() {
		// A new context is built on every call; its bindings copy the current totals into the
		// labels as soon as they are created.
		bindingContext = new DataBindingContext();

		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		ctv.setContentProvider(listContentProvider);
		// The table is fed from a new copy of contas, so the rows come from the full list, and
		// changes made to contas after this call appear only after the next call.
		IObservableList<Object> selfList = org.eclipse.core.databinding.property.Properties.selfList("")
				.observe(Lists.newArrayList(contas));
		ctv.setInput(selfList);
		IObservableValue<Object> observeTextLblValortotalcontasObserveWidget = (IObservableValue) WidgetProperties.text()
				.observe(lblValortotalcontas);
		IObservableValue<Object> nameValorTotalContasgetClassObserveValue = PojoProperties.value("valorTotalContas")
				.observe(this);
		// The first converter maps label text to a BigDecimal and the second formats the total as
		// money text; labels only receive values, so the text-to-number direction does not come
		// into play here.
		bindingContext.bindValue(observeTextLblValortotalcontasObserveWidget,
				nameValorTotalContasgetClassObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));
		IObservableValue<Object> observeTextlblValortaxamaquinaObserveWidget = (IObservableValue) WidgetProperties.text()
				.observe(lblValortaxamaquina);
		IObservableValue<Object> nameValortaxamaquinaClassObserveValue = PojoProperties.value("valorTaxaMaquina")
				.observe(this);
		bindingContext.bindValue(observeTextlblValortaxamaquinaObserveWidget,
				nameValortaxamaquinaClassObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		// Binds the advance fee total to its label, in the same way as the other three totals.
		IObservableValue<Object> observeTextlblMultaObserveWidget = (IObservableValue) WidgetProperties.text()
				.observe(lblvalorTaxaAntecipacao);
		IObservableValue<Object> nameValorMultaClassObserveValue = PojoProperties
				.value("valorTaxaAntecipacaoMaquina").observe(this);
		bindingContext.bindValue(observeTextlblMultaObserveWidget, nameValorMultaClassObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));
		IObservableValue<Object> observeTextlblValorfinalObserveWidget = (IObservableValue) WidgetProperties.text()
				.observe(lblValorfinal);
		IObservableValue<Object> nameValorfinalClassObserveValue = PojoProperties.value("valorFinal")
				.observe(this);
		bindingContext.bindValue(observeTextlblValorfinalObserveWidget, nameValorfinalClassObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));
		return bindingContext;
	}
}
