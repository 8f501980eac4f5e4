/*
 * Builds an Eclipse editor for one AuxiliarServico. The screen has a header (number, emission
 * date, status, employee), read-only issuer and tomador blocks, an editable table of service items
 * with totals, and a table of payment forms, plus toolbar buttons. init takes the AuxiliarServico
 * from the editor input and stores it in AuxiliarServicoViewModel. Item and payment edits go
 * through AuxiliarServicoViewModel and ItemAuxiliarServicoViewModel for recalculation, then
 * updateDataBind disposes and rebuilds every JFace binding so widgets follow the model.
 * salvarRegistro runs a fixed chain of checks and dialogs before persisting, generating accounts
 * and a receipt, and closing the editor.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemAuxiliarServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemAuxiliarServicoDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItensAuxiliarServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.ItemAuxiliarServicoFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemAuxiliarServico;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarServicoEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class AuxiliarServicoEditor extends VelvonorEditor {

	/**
	 * Holds the bindings of both initDataBinding and initDataBindingEnableDisable; updateDataBind
	 * disposes it and builds a new one on each call, so bindings never pile up across refreshes.
	 */
	private DataBindingContext bindingContext;

	/**
	 * Public static identifier string of this editor.
	 */
	public static final String ID = "br.com.velvonor.ecf.emissorAuxiliarServicoEditor";
	private static Logger log = Logger.getLogger(AuxiliarServicoEditor.class);

	/**
	 * Toolkit created on the default display; every section, composite and most widgets below are
	 * adapted through it so they share its form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Copied from the editor input in init and exposed through its getter and setter; nothing else
	 * in this class reads it.
	 */
	private Long origemOrdemServico;
	private Text txtNumero;
	private Text txtDataHoraSaida;
	private Text txtRazaoSocialEmpresa;
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUFEnderecoEmpresa;
	private Text txtUFEnderecoEmpresaTomador;
	private Text txtRazaoSocialEmpresaTomador;
	private Text txtCnpjTomador;
	private Text txtInscricaoEstadualTomador;
	private Text txtEnderecoTomador;
	private Text txtBairroTomador;
	private Text txtCepTomador;
	private Text txtCidadeTomador;
	private Table tableServicos;
	/**
	 * Read-only, disabled combo listing every StatusNFSeRpsEnum value; its selection is bound to
	 * the auxiliar's status property, so it only displays the model value.
	 */
	private ComboViewer cvStatus;
	private TableViewer tvServicos;
	private Label lblTotalNFSe;
	private Label lblTroco;
	private Label lblTotalPago;
	/**
	 * Table control of tvFormaPagamento; kept as a field so initDataBindingEnableDisable can bind
	 * its enabled state.
	 */
	private Table table;
	private TableViewer tvFormaPagamento;
	private Button btnPagamento;
	private Button btnRemoverPagto;
	private Button btnRemoverServico;
	private Button btnCliente;
	private Button btnServico;
	/**
	 * Kept as a field because getNameLabelTroco rewrites its title between SALDO and TROCO
	 * whenever the foreground binding reads that property.
	 */
	private Section sctnTroco;
	/**
	 * Replaced again by the constructor; the AuxiliarServico inside it is only set later, in init,
	 * from the editor input.
	 */
	private AuxiliarServicoViewModel viewModel = new AuxiliarServicoViewModel();
	private ItemAuxiliarServicoViewModel itemNotaViewModel = new ItemAuxiliarServicoViewModel();
	private Text txtFuncionario;
	/**
	 * Remove entry of the service table's context menu; its enabled state is set once in
	 * addComponents and again by the table's selection listener.
	 */
	private MenuItem mntmRemover;
	/**
	 * Starts disabled and is enabled by adicionarTomador once a tomador has been chosen.
	 */
	private Button btnInfCliente;


	/**
	 * Only creates empty view models; widgets do not exist yet and the edited AuxiliarServico
	 * arrives through init.
	 */
	public AuxiliarServicoEditor() {
		viewModel = new AuxiliarServicoViewModel();
		itemNotaViewModel = new ItemAuxiliarServicoViewModel();
	}
	

	/**
	 * After the part is disposed, moves focus to whichever editor the workbench page now reports
	 * as active, if there is one.
	 */
	public void dispose() {
		super.dispose();
		if (getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null) {
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
		}
	}

	/**
	 * Saves the auxiliar after a fixed sequence of checks; any check that fails or any dialog the
	 * user cancels returns early, leaving the editor open and nothing persisted. Order matters:
	 * validation runs before any dialog, and persistence, account generation, the receipt and
	 * reopening the service order run only after every gate passes.
	 */
	protected void salvarRegistro() {
		try {
			validar(viewModel.getAuxiliarServico());
			// When at least one payment is a boleto, the destinatario must pass
			// ClienteFornecedorHelper.validarCliForEmissao; otherwise saving stops here.
			if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO, viewModel.getAuxiliarServico().getFormasPagamentos()) > 0) {
				if (! ClienteFornecedorHelper.validarCliForEmissao(viewModel.getAuxiliarServico().getDestinatario(), "")){
					return;
				}
			}
			
			// A revenue/expense group is mandatory; if none is set the user picks one, and closing
			// the dialog without a choice aborts the save.
			if (viewModel.getAuxiliarServico().getGrupo() == null) {
				SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
				dialog.open();
				if (dialog.getGrupo() == null) {
					return;
				}
				viewModel.getAuxiliarServico().setGrupo(dialog.getGrupo());
			}
			
			// With the company preference to alert about the seller turned on, a missing
			// funcionario forces a selection dialog; no choice gives a warning and aborts.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && getAuxiliarServico().getFuncionario() == null){				
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if(funcionario == null){
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return;
				}
				getAuxiliarServico().setFuncionario(funcionario);
			}
			
			// Each item is validated separately; the first invalid item shows its validation
			// dialog through validarObject and stops the save.
			for (ItemAuxiliarServico item : viewModel.getAuxiliarServico().getItensServico()) {
				if (!validarObject(item)) {
					return;
				}
			}
			
			// Scans all payment forms; a single CREDIARIO entry is enough to mark the sale as
			// store credit.
			boolean ehCrediario = false;
			for (FormaPagamentoAuxiliarServico forma : viewModel.getAuxiliarServico().getFormasPagamentos()) {
				if(forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)){
					ehCrediario = true;
				}
			}
			
			// For store-credit sales, when the preference asks for it and the destinatario has an
			// overdue account, a password dialog must return OK to continue.
			if(ehCrediario && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaClienteCrediarioVencido()){
				ContaPagarReceberService service = new ContaPagarReceberService();
				if(service.temContaVencida( viewModel.getAuxiliarServico().getDestinatario() )){
					SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CONTA_VENCIDA);
					if(solicitacaoSenha.open() != Window.OK){
						return;
					}
				}
			}
			
			// Change is settled and the cash register of the logged user is attached before
			// viewModel.salvar, so both are persisted with the record.
			viewModel.setarTroco();
			viewModel.getAuxiliarServico().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			viewModel.salvar();
			
			// Accounts for the payments are generated only for auxiliaries not flagged as
			// warranty.
			if(!viewModel.getAuxiliarServico().isAuxiliarGarantia()){
				viewModel.gerarContaPagamentoNota(viewModel.getAuxiliarServico());
			}
			
			NotifierHelper.notifySuccess("Salvo com sucesso", "O auxiliar de serviço foi salvo com sucesso!");
			// Post-save steps run in this order: receipt generation, reopening the originating
			// service order, updating VALE observations, and finally closing this editor.
			viewModel.gerarComprovanteAuxiliar(viewModel.getAuxiliarServico());
			this.reabrirOrdemServico(viewModel.getAuxiliarServico());
			atualizaObservacoesVale();
			closeThisEditor();
		} catch (ValidationException ex) {
			showValidationDialog(ex.getMessage());
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * For each payment of form VALE, asks a MovimentacaoCreditoEntradaViewModel to update the
	 * observation of that vale against this auxiliar; called from salvarRegistro after saving.
	 */
	private void atualizaObservacoesVale() {
		for (FormaPagamentoAuxiliarServico forma : viewModel.getAuxiliarServico().getFormasPagamentos()) {
			if(forma.getForma().equals(FormaPagamentoEnum.VALE)){
				MovimentacaoCreditoEntradaViewModel model = new MovimentacaoCreditoEntradaViewModel();
				model.atualizarObservacaoVale(viewModel.getAuxiliarServico(), forma.getVale());
			}
		}
	}

	/**
	 * The return codes from MessageHelper are used as: YES_ID = yes (save), NO_ID = no (revert changes and
	 * close without saving), anything else = cancel.
	 */
	public int promptToSaveOnClose() {
		// The wording depends on whether the record already has an id: no id means it was never
		// saved, an id means an existing record was changed.
		String questao = "A auxiliar de serviço não foi salvo! Deseja salvar este auxiliar antes de fechar?";
		if (viewModel.getAuxiliarServico().getId() != null) {
			questao = "A auxiliar de serviço foi alterado. Deseja salvar?";
		}
		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		// On YES, salvarRegistro runs and, when it succeeds, closes the editor itself through
		// closeThisEditor; this method then continues to the final return.
		if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		}
		// On NO, pending entity changes are reverted through EntityManagerHelper before the part
		// is allowed to close without saving.
		if (ret == IDialogConstants.NO_ID) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}
		// Reached for YES and for any other answer; the part itself is not closed by this return
		// value.
		return ISaveablePart2.CANCEL;
	}

	/**
	 * Intentionally empty; init hides the delete button with setShowExcluir(false).
	 */
	protected void excluirDesativarRegistro() {
	}

	/**
	 * Builds the whole form top to bottom: header, issuer, tomador, services table with context
	 * menu, totals and payment table, then the toolbar buttons, and ends with updateDataBind so
	 * the new widgets are bound to the model loaded in init.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout( new GridLayout(1, false) );

		setTitulo("Auxiliar de Serviço");
		setImagem( ImageCache.getImage("servico/auxServico32.png") );

		//------------------------------------------------------------------------------------------------------------------------
		//
		// CABEÇALHO
		//
		//------------------------------------------------------------------------------------------------------------------------
		Section sctnCabealho = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		sctnCabealho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCabealho);
		sctnCabealho.setText("Cabeçalho");

		Composite compositeCabecalho = new Composite(sctnCabealho, SWT.NONE);
		formToolkit.adapt(compositeCabecalho);
		formToolkit.paintBordersFor(compositeCabecalho);
		sctnCabealho.setClient(compositeCabecalho);
		// Ten columns hold the header row: label/field pairs for number, emission date, status and
		// employee, plus the two employee buttons.
		compositeCabecalho.setLayout(new GridLayout(10, false));

		Label lblNmero = new Label(compositeCabecalho, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmero, true, true);
		lblNmero.setText("Número");

		// NumberTextField is a Text subclass, so it can be stored in the Text field and bound like
		// any other text widget.
		txtNumero = new NumberTextField(compositeCabecalho, SWT.BORDER);
		GridData gdTxtNumeroMDFe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroMDFe.widthHint = 70;
		txtNumero.setLayoutData(gdTxtNumeroMDFe);
		formToolkit.adapt(txtNumero, true, true);

		Label lblDataEHora = new Label(compositeCabecalho, SWT.NONE);
		lblDataEHora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataEHora, true, true);
		lblDataEHora.setText("Data e hora emissão");

		// The nebula FormattedText shows the date as dd/MM/yyyy HH:mm:ss; its inner Text is kept,
		// disabled, and bound with a converter using the same pattern.
		FormattedText formattedTxtEmissao = new FormattedText(compositeCabecalho, SWT.BORDER);
		formattedTxtEmissao.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataHoraSaida = formattedTxtEmissao.getControl();
		txtDataHoraSaida.setEnabled(false);
		GridData gdTxtDataHoraSaida = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataHoraSaida.widthHint = 115;
		txtDataHoraSaida.setLayoutData(gdTxtDataHoraSaida);

		Label lblStatus = new Label(compositeCabecalho, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		cvStatus = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		Combo comboStatus = cvStatus.getCombo();
		comboStatus.setEnabled(false);
		GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		// Input is the full enum array; the label provider casts each element to StatusNFSeRpsEnum
		// and shows its descricao.
		cvStatus.setInput(StatusNFSeRpsEnum.values());
		cvStatus.setLabelProvider(new LabelProvider() {

			public String getText(Object element) {
				return ((StatusNFSeRpsEnum) element).getDescricao();
			}
		});
		gdComboStatus.widthHint = 125;
		comboStatus.setLayoutData(gdComboStatus);
		formToolkit.paintBordersFor(comboStatus);
		
		Label lblFuncionraio = new Label(compositeCabecalho, SWT.NONE);
		lblFuncionraio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFuncionraio, true, true);
		lblFuncionraio.setText("Funcionário");
		
		txtFuncionario = new Text(compositeCabecalho, SWT.BORDER);
		GridData gdTxtFuncionario = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtFuncionario.widthHint = 256;
		txtFuncionario.setLayoutData(gdTxtFuncionario);
		formToolkit.adapt(txtFuncionario, true, true);
		txtFuncionario.setEnabled(false);
		
		// Picks a funcionario through a dialog; a null return (cancel) leaves the current one
		// untouched, otherwise the model and the text field are both updated right away.
		Button btnSelecionarFuncionario = new Button(compositeCabecalho, SWT.NONE);
		btnSelecionarFuncionario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if(funcionario != null){
					viewModel.getAuxiliarServico().setFuncionario(funcionario);
					txtFuncionario.setText(funcionario.getCodigoNome());
				}
			}
		});
		formToolkit.adapt(btnSelecionarFuncionario, true, true);
		btnSelecionarFuncionario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		// Clears the funcionario from the model and blanks the text field; no confirmation is
		// asked.
		Button btnLimparFuncionario = new Button(compositeCabecalho, SWT.NONE);
		btnLimparFuncionario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getAuxiliarServico().setFuncionario(null);
				txtFuncionario.setText("");
			}
		});
		formToolkit.adapt(btnLimparFuncionario, true, true);
		btnLimparFuncionario.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		//------------------------------------------------------------------------------------------------------------------------
		//
		// EMITENTE
		//
		//------------------------------------------------------------------------------------------------------------------------
		Section sctnEmitente = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE);
		// Unlike the header, this section has a TWISTIE so the user can collapse it.
		sctnEmitente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnEmitente);
		sctnEmitente.setText("Emitente");

		Composite compositeEmitente = new Composite(sctnEmitente, SWT.NONE);
		formToolkit.adapt(compositeEmitente);
		formToolkit.paintBordersFor(compositeEmitente);
		sctnEmitente.setClient(compositeEmitente);
		// Six columns fit three label/field pairs per row.
		compositeEmitente.setLayout(new GridLayout(6, false));

		Label lblNomerazoSocial = new Label(compositeEmitente, SWT.NONE);
		lblNomerazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomerazoSocial, true, true);
		lblNomerazoSocial.setText("Nome/Razão Social");

		// Every issuer field is disabled; their values come only from the prestador.* bindings in
		// initDataBinding.
		txtRazaoSocialEmpresa = new Text(compositeEmitente, SWT.BORDER);
		txtRazaoSocialEmpresa.setEnabled(false);
		txtRazaoSocialEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRazaoSocialEmpresa, true, true);

		Label lblCnpj = new Label(compositeEmitente, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setText("CNPJ");

		txtCnpj = new Text(compositeEmitente, SWT.BORDER);
		txtCnpj.setEnabled(false);
		GridData gdTxtCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpj.widthHint = 240;
		txtCnpj.setLayoutData(gdTxtCnpj);
		formToolkit.adapt(txtCnpj, true, true);

		Label lblInscrioEstadual = new Label(compositeEmitente, SWT.NONE);
		lblInscrioEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrioEstadual, true, true);
		lblInscrioEstadual.setText("I.E.");

		txtInscricaoEstadual = new Text(compositeEmitente,  SWT.BORDER);
		txtInscricaoEstadual.setEnabled(false);
		GridData gdTxtInscricaoEstadual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadual.widthHint = 200;
		txtInscricaoEstadual.setLayoutData(gdTxtInscricaoEstadual);
		formToolkit.adapt(txtInscricaoEstadual, true, true);

		Label lblEndereo = new Label(compositeEmitente, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeEmitente, SWT.BORDER);
		txtEndereco.setEnabled(false);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEndereco, true, true);

		Label lblBairro = new Label(compositeEmitente, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeEmitente, SWT.BORDER);
		txtBairro.setEnabled(false);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBairro, true, true);

		Label lblCep = new Label(compositeEmitente, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("CEP");

		txtCep = new Text(compositeEmitente,  SWT.BORDER);
		txtCep.setEnabled(false);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCep, true, true);

		Label lblCidade = new Label(compositeEmitente, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Cidade");

		txtCidade = new Text(compositeEmitente,  SWT.BORDER);
		txtCidade.setEnabled(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCidade, true, true);
		txtCidade.setEnabled(false);

		Label lblUf = new Label(compositeEmitente, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUf, true, true);
		lblUf.setText("UF");

		txtUFEnderecoEmpresa = new Text(compositeEmitente,  SWT.BORDER);
		txtUFEnderecoEmpresa.setEnabled(false);
		// Spans the last three columns so the UF field closes the second issuer row.
		GridData gdTxtUFEnderecoEmpresa = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		gdTxtUFEnderecoEmpresa.widthHint = 79;
		txtUFEnderecoEmpresa.setLayoutData(gdTxtUFEnderecoEmpresa);

		// Tomador block; its fields are disabled and filled from tomador.* bindings and, for the
		// address, by setarDadosEndereco.
		Section sctnTomador = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		sctnTomador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTomador);
		sctnTomador.setText("Tomador");

		Composite compositeTomador = new Composite(sctnTomador, SWT.NONE);
		formToolkit.adapt(compositeTomador);
		formToolkit.paintBordersFor(compositeTomador);
		sctnTomador.setClient(compositeTomador);
		// Seven columns instead of six because the info button sits next to the name field.
		compositeTomador.setLayout(new GridLayout(7, false));

		Label lblNomerazoSocialTomador = new Label(compositeTomador, SWT.NONE);
		lblNomerazoSocialTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomerazoSocialTomador, true, true);
		lblNomerazoSocialTomador.setText("Nome/Razão social");

		txtRazaoSocialEmpresaTomador = new Text(compositeTomador, SWT.BORDER);
		txtRazaoSocialEmpresaTomador.setEnabled(false);
		txtRazaoSocialEmpresaTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRazaoSocialEmpresaTomador, true, true);
		
		// Opens the client observation dialog; disabled until adicionarTomador sets a client.
		btnInfCliente = new Button(compositeTomador, SWT.NONE);
		btnInfCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfCliente, true, true);
		btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfCliente.setEnabled(false);

		Label lblCnpjTomador = new Label(compositeTomador, SWT.NONE);
		lblCnpjTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpjTomador, true, true);
		lblCnpjTomador.setText("CNPJ");
		
		txtCnpjTomador = new Text(compositeTomador,  SWT.BORDER);
		txtCnpjTomador.setEnabled(false);
		GridData gdTxtCnpjTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpjTomador.widthHint = 240;
		txtCnpjTomador.setLayoutData(gdTxtCnpjTomador);
		formToolkit.adapt(txtCnpjTomador, true, true);

		Label lblInscrioEstadualTomador = new Label(compositeTomador, SWT.NONE);
		lblInscrioEstadualTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrioEstadualTomador, true, true);
		lblInscrioEstadualTomador.setText("I.E.");

		txtInscricaoEstadualTomador = new Text(compositeTomador, SWT.BORDER);
		txtInscricaoEstadualTomador.setEnabled(false);
		GridData gdTxtInscricaoEstadualTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadualTomador.widthHint = 200;
		txtInscricaoEstadualTomador.setLayoutData(gdTxtInscricaoEstadualTomador);
		formToolkit.adapt(txtInscricaoEstadualTomador, true, true);

		Label lblEndereoTomador = new Label(compositeTomador, SWT.NONE);
		lblEndereoTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereoTomador, true, true);
		lblEndereoTomador.setText("Endereço");

		txtEnderecoTomador = new Text(compositeTomador,  SWT.BORDER);
		txtEnderecoTomador.setEnabled(false);
		// Address spans two columns so the row still lines up under the seven-column grid.
		txtEnderecoTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtEnderecoTomador, true, true);

		Label lblBairroTomador = new Label(compositeTomador, SWT.NONE);
		lblBairroTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairroTomador, true, true);
		lblBairroTomador.setText("Bairro");

		txtBairroTomador = new Text(compositeTomador,  SWT.BORDER);
		txtBairroTomador.setEnabled(false);
		GridData gdTxtBairroTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBairroTomador.widthHint = 220;
		txtBairroTomador.setLayoutData(gdTxtBairroTomador);
		formToolkit.adapt(txtBairroTomador, true, true);

		Label lblCepTomador = new Label(compositeTomador, SWT.NONE);
		lblCepTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCepTomador, true, true);
		lblCepTomador.setText("CEP");

		txtCepTomador = new Text(compositeTomador, SWT.BORDER);
		txtCepTomador.setEnabled(false);
		txtCepTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCepTomador, true, true);

		Label lblCidadeTomador = new Label(compositeTomador, SWT.NONE);
		lblCidadeTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidadeTomador, true, true);
		lblCidadeTomador.setText("Cidade");

		txtCidadeTomador = new Text(compositeTomador, SWT.BORDER);
		txtCidadeTomador.setEnabled(false);
		txtCidadeTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtCidadeTomador, true, true);
		txtCidadeTomador.setEnabled(false);

		Label lblUfTomador = new Label(compositeTomador, SWT.NONE);
		lblUfTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUfTomador, true, true);
		lblUfTomador.setText("UF");

		txtUFEnderecoEmpresaTomador = new Text(compositeTomador, SWT.BORDER);
		txtUFEnderecoEmpresaTomador.setEnabled(false);
		GridData gdTxtUFEnderecoEmpresaTomador = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		gdTxtUFEnderecoEmpresaTomador.widthHint = 80;
		txtUFEnderecoEmpresaTomador.setLayoutData(gdTxtUFEnderecoEmpresaTomador);

		//------------------------------------------------------------------------------------------------------------------------
		//
		// serviços
		//
		//------------------------------------------------------------------------------------------------------------------------

		Section sctnServicos = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		sctnServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnServicos);
		sctnServicos.setText("Serviços");

		Composite compositeServicos = new Composite(sctnServicos, SWT.NONE);
		formToolkit.adapt(compositeServicos);
		formToolkit.paintBordersFor(compositeServicos);
		sctnServicos.setClient(compositeServicos);
		compositeServicos.setLayout(new GridLayout(3, false));

		
		// Services table; its content provider and input are set in initDataBinding, not here,
		// because they are rebuilt on each updateDataBind.
		tvServicos = new TableViewer(compositeServicos, SWT.FULL_SELECTION | SWT.BORDER);
		// Double-click reopens the item dialog for the selected row, but not when the auxiliar is
		// a warranty, nothing is selected, the service itself is a warranty, or the row is the
		// totalizer.
		tvServicos.addDoubleClickListener((DoubleClickEvent event) -> {
			if (viewModel.getAuxiliarServico().isAuxiliarGarantia())
				return;

			ItemAuxiliarServico itemServico = (ItemAuxiliarServico) SelectionHelper.getObject(tvServicos.getSelection());
			if (itemServico == null)
				return;
			
			if (itemServico.getServico().isGarantia())
				return;
			
			if (isTotalizador(itemServico))
				return;
			
			adicionarItemAuxiliar(itemServico);
		});
		
		
		tvServicos.addSelectionChangedListener((SelectionChangedEvent event) -> {
			// Rows without a service, and an empty selection, leave the menu state as it was.
			ItemAuxiliarServico item = (ItemAuxiliarServico) SelectionHelper.getObject(tvServicos.getSelection());
			if(item == null || item.getServico() == null)
				return;
			
			// The menu state is first set from the garantia flag. Then, if the total paid is
			// negative, it is inverted. Example: a normal service with a non-negative total paid
			// ends up with Remover enabled.
			mntmRemover.setEnabled(!item.getServico().isGarantia());
			if (viewModel.getAuxiliarServico().getValorTotalPago().compareTo(BigDecimal.ZERO) < 0) {
				mntmRemover.setEnabled(!mntmRemover.getEnabled());
			}
		});
		
		
		tableServicos = tvServicos.getTable();
		// ItemAuxiliarServicoFilter decides which rows of the items list appear in the table.
		tvServicos.addFilter(new ItemAuxiliarServicoFilter());
		tableServicos.setLinesVisible(true);
		tableServicos.setHeaderVisible(true);
		// Spans the three columns of the section and keeps at least 120 pixels of height even when
		// the section is small.
		GridData gdTableServicos = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTableServicos.minimumHeight = 120;
		tableServicos.setLayoutData(gdTableServicos);
		formToolkit.paintBordersFor(tableServicos);

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnCdInterno = tvcCodigoInterno.getColumn();
		// Totalizer rows show an empty code; other rows show the service code as text.
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (isTotalizador(element))
					return "";
				return ((ItemAuxiliarServico) element).getServico().getCodigoServico().toString();
			}
		});

		tblclmnCdInterno.setWidth(80);
		tblclmnCdInterno.setText("Cód. Interno");

		TableViewerColumn tvcServicoSubServico = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnServio = tvcServicoSubServico.getColumn();
		// The combined code is built from two parts; when both are missing it reads "null.null",
		// which is shown as empty.
		tvcServicoSubServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (isTotalizador(element))
					return "";
				String servico = ((ItemAuxiliarServico) element).getServico().getCodigoServicoSubServicoNfse();
				return servico.equals("null.null") ? "" : servico;
			}
		});

		tblclmnServio.setToolTipText("Código do Serviço e Sub Serviço");
		tblclmnServio.setWidth(52);
		tblclmnServio.setText("Serviço");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		// Shows the description for every row, in bold for the totalizer through getFontItem.
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemAuxiliarServico itemAuxiliarServico = (ItemAuxiliarServico) element;
				if (isTotalizador(element)) {
					return element == null ? "" : itemAuxiliarServico.getDescricaoServico();
				}
				return itemAuxiliarServico.getDescricaoServico();
			}

			@Override
			public Font getFont(Object element) {
				return AuxiliarServicoEditor.this.getFontItem(element);
			}
		});

		// The description can be edited in place, except for rows whose service is a warranty or
		// that have no service.
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemAuxiliarServico>(tvServicos) {
			@Override
			protected void doSetValue(ItemAuxiliarServico element, Object value) {
				// Null values are ignored, and the item is written only when the text actually
				// changed.
				if (value != null)
					if (!doGetValue(element).equals(value))
						element.setDescricaoServico((String) value);
			}

			@Override
			protected Object doGetValue(ItemAuxiliarServico element) {
				return element.getDescricaoServico() == null ? "" : element.getDescricaoServico();
			}

			@Override
			protected boolean canEdit(Object element) {
				ItemAuxiliarServico item = (ItemAuxiliarServico) element;
				return item.getServico() != null ? !item.getServico().isGarantia() : false;
			}
		});

		tblclmnDescrio.setWidth(330);
		tblclmnDescrio.setText("Descrição");

		// Two-decimal formatter shared by the quantity and unit-value editors to build the text
		// placed in the cell editor.
		DecimalFormat formatter = FormatterHelper.createFormatter(2);

		TableViewerColumn tvcQuantidadeServico = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnQtdade = tvcQuantidadeServico.getColumn();

		// Sorting key is the quantity for rows with a service; the totalizer sorts by null and
		// other rows by an empty string.
		new TableViewerColumnSorter(tvcQuantidadeServico) {
			@Override
			protected Object getValue(Object o) {
				ItemAuxiliarServico itemOrdemServico = (ItemAuxiliarServico) o;
				if (itemOrdemServico.getServico() != null ) {
					return itemOrdemServico.getQuantidade();
				} else if (isTotalizador(itemOrdemServico)) {
					return null;
				}
				return "";
			}
		};
		tvcQuantidadeServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemAuxiliarServico itemOrdemServico = (ItemAuxiliarServico) element;
				if (isTotalizador(element))
					return "";
				// A null quantity is displayed as 1, matching how valor bruto treats it.
				return FormatterHelper.getDecimalFormat().format(itemOrdemServico.getQuantidade() != null ? itemOrdemServico.getQuantidade() : BigDecimal.ONE);
			}
		});

		// Quantity is editable on every row; after a parsed value is stored, the item is
		// recalculated and bindings rebuilt only if validation of the entered value passes.
		tvcQuantidadeServico.setEditingSupport(new CustomAbstractEditingSupport<ItemAuxiliarServico>(tvServicos) {
			@Override
			protected void doSetValue(ItemAuxiliarServico element, Object value) {
				// A value that EditingSupportHelper cannot turn into a quantity comes back null
				// and the edit is dropped.
				BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformada(value);
				if (quantidade != null) {
					element.setQuantidade(quantidade);

					if (validarObject(value)) {
						recalcularItem(element);
						updateDataBind();
					}
				}
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object doGetValue(ItemAuxiliarServico element) {
				// A null quantity is formatted as 1.
				return formatter.format(element.getQuantidade() == null ? BigDecimal.ONE : element.getQuantidade());
			}
		});

		tblclmnQtdade.setWidth(75);
		tblclmnQtdade.setText("Quantidade");

		TableViewerColumn tvcValorUnit = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnValorUnit = tvcValorUnit.getColumn();
		// Unit value column; the totalizer shows its own getValorServico, empty when null.
		tvcValorUnit.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null)
					return "";
				if (isTotalizador(element)) {
					BigDecimal valorServico = ((TotalizadorItemAuxiliarServico) element).getValorServico();
					return valorServico == null ? "" : formatterMoney(valorServico);
				} else {
					return formatterMoney(((ItemAuxiliarServico) element).getValorServico());
				}
			}

			@Override
			public Font getFont(Object element) {
				return AuxiliarServicoEditor.this.getFontItem(element);
			}
		});

		// Same flow as quantity: parse, store on the item, validate, then recalcularItem; rows
		// without a service or with a warranty service are not editable.
		tvcValorUnit.setEditingSupport(new CustomAbstractEditingSupport<ItemAuxiliarServico>(tvServicos) {
			@Override
			protected void doSetValue(ItemAuxiliarServico element, Object value) {
				BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value);
				if (valorUnitario != null) {
					element.setValorServico(valorUnitario);

					if (validarObject(value)) {
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemAuxiliarServico element) {
				return formatter.format(element.getValorServico() == null ? "" : element.getValorServico());
			}

			@Override
			protected boolean canEdit(Object element) {
				ItemAuxiliarServico item = (ItemAuxiliarServico) element;
				return item.getServico() != null ? !item.getServico().isGarantia() : false;
			}
		});
		tblclmnValorUnit.setWidth(105);
		tblclmnValorUnit.setText("Valor Unit.");

		// Gross value is computed here, not read from the item: unit value times quantity, with
		// null quantity treated as 1. Example: 12.50 × 3 = 37.50; with no quantity it shows 12.50.
		TableViewerColumn tvcValorBruto = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnValor = tvcValorBruto.getColumn();
		tvcValorBruto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null)
					return "";
				if (isTotalizador(element)) {
					BigDecimal valorServico = ((TotalizadorItemAuxiliarServico) element).getValorServicoBruto();
					return valorServico == null ? "" : formatterMoney(valorServico);
				} else {
					return formatterMoney(
							((ItemAuxiliarServico) element).getValorServico().multiply(((ItemAuxiliarServico) element).getQuantidade() != null ? ((ItemAuxiliarServico) element).getQuantidade() : BigDecimal.ONE));
				}
			}

			@Override
			public Font getFont(Object element) {
				return AuxiliarServicoEditor.this.getFontItem(element);
			}
		});

		// Editor is attached but canEdit returns false, so the gross column can never be edited.
		tvcValorBruto.setEditingSupport(new CustomAbstractEditingSupport<ItemAuxiliarServico>(tvServicos) {
			@Override
			protected void doSetValue(ItemAuxiliarServico element, Object value) {
				BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value);
				if (valorUnitario != null) {
					element.setValorServico(valorUnitario);

					if (validarObject(value)) {
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemAuxiliarServico element) {
				return formatter.format(element.getValorServico() == null ? "" : element.getValorServico());
			}

			@Override
			protected boolean canEdit(Object element) {
				return false;
			}
		});
		tblclmnValor.setWidth(105);
		tblclmnValor.setText("Valor bruto");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		// Discount editing is delegated to EditarDescontoItensAuxiliarServico, which gets this
		// editor so it can call back into its public methods.
		tvcDesconto.setEditingSupport(new EditarDescontoItensAuxiliarServico(tvServicos, this));
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null)
					return "";
				if (isTotalizador(element)) {
					BigDecimal valorDesconto = ((TotalizadorItemAuxiliarServico) element).getValorDesconto();
					return valorDesconto == null ? "" : formatterMoney(valorDesconto);
				} else {
					return formatterMoney(((ItemAuxiliarServico) element).getValorDesconto());
				}
			}

			@Override
			public Font getFont(Object element) {
				return AuxiliarServicoEditor.this.getFontItem(element);
			}
		});
		tblclmnDesconto.setWidth(75);
		tblclmnDesconto.setText("Desconto");

		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnValorLiquido = tvcValorLiquido.getColumn();
		// Net value is read from the item (or totalizer) as stored; it changes only after
		// recalcularItem has run.
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null)
					return "";
				if (isTotalizador(element)) {
					BigDecimal valorServico = ((TotalizadorItemAuxiliarServico) element).getValorServicoLiquido();
					return valorServico == null ? "" : formatterMoney(valorServico);
				} else {
					return formatterMoney(((ItemAuxiliarServico) element).getValorServicoLiquido());
				}
			}

			@Override
			public Font getFont(Object element) {
				return AuxiliarServicoEditor.this.getFontItem(element);
			}
		});
		tblclmnValorLiquido.setWidth(105);
		tblclmnValorLiquido.setText("Valor líquido");

		// Context menu of the services table with a single Remove entry.
		Menu menu = new Menu(tableServicos);
		tableServicos.setMenu(menu);

		mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no row selected nothing happens; otherwise the selected item goes through
				// removerItemNota, including the totalizer if it is selected.
				ItemAuxiliarServico itemSelecionado = (ItemAuxiliarServico) SelectionHelper.getObject(tvServicos.getSelection());
				
				if (itemSelecionado == null)
					return;
				
				removerItemNota(itemSelecionado);
			}
		});

		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// Initial state follows the warranty flag of the auxiliar; the selection listener later
		// overrides it per row.
		mntmRemover.setEnabled(!viewModel.getAuxiliarServico().isAuxiliarGarantia());
		mntmRemover.setText("Remover");

		//------------------------------------------------------------------------------------------------------------------------
		//
		// TOTAIS
		//
		//------------------------------------------------------------------------------------------------------------------------
		Composite compositeTotal = new Composite(compositeTop, SWT.NONE);
		// Six-column strip holding the net total, change, total paid, payment forms and logo.
		compositeTotal.setLayout(new GridLayout(6, false));
		compositeTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(compositeTotal);
		formToolkit.paintBordersFor(compositeTotal);

		Section sctnTotalNFSe = formToolkit.createSection(compositeTotal, ExpandableComposite.TITLE_BAR);
		sctnTotalNFSe.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnTotalNFSe);
		sctnTotalNFSe.setText("TOTAL LÍQUIDO");

		Composite compositeTotalNFSe = formToolkit.createComposite(sctnTotalNFSe, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalNFSe);
		sctnTotalNFSe.setClient(compositeTotalNFSe);
		compositeTotalNFSe.setLayout(new GridLayout(1, false));

		// Bound to valorLiquido with a money converter, so its text is overwritten on every
		// updateDataBind.
		lblTotalNFSe = new Label(compositeTotalNFSe, SWT.NONE);
		GridData gdLblTotalNFSe = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblTotalNFSe.widthHint = 170;
		lblTotalNFSe.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalNFSe.setFont(SWTResourceManager.getBoldFont(lblTotalNFSe.getFont()));
		lblTotalNFSe.setLayoutData(gdLblTotalNFSe);
		formToolkit.adapt(lblTotalNFSe, true, true);

		// Title and colour of this section are driven through getNameLabelTroco.
		sctnTroco = formToolkit.createSection(compositeTotal, ExpandableComposite.TITLE_BAR);
		sctnTroco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTroco);
		sctnTroco.setText("TROCO");
		
		Composite compositeTroco = new Composite(sctnTroco, SWT.NONE);
		formToolkit.adapt(compositeTroco);
		formToolkit.paintBordersFor(compositeTroco);
		sctnTroco.setClient(compositeTroco);
		compositeTroco.setLayout(new GridLayout(1, false));

		lblTroco = new Label(compositeTroco, SWT.NONE);
		GridData gdLblTroco = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblTroco.widthHint = 170;
		lblTroco.setLayoutData(gdLblTroco);
		lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTroco, true, true);

		// Total paid is bound to valorTotalPago and drawn in dark green.
		Section sctnTotalPago = formToolkit.createSection(compositeTotal, ExpandableComposite.TITLE_BAR);
		sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalPago);
		sctnTotalPago.setText("TOTAL PAGO");

		Composite compositeTotalPago = new Composite(sctnTotalPago, SWT.NONE);
		formToolkit.adapt(compositeTotalPago);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotalPago.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(1, false));

		lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
		GridData gdLblTotalPago = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		gdLblTotalPago.widthHint = 170;
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalPago.setLayoutData(gdLblTotalPago);
		formToolkit.adapt(lblTotalPago, true, true);

		Section sctnFormaPgto = formToolkit.createSection(compositeTotal, ExpandableComposite.TITLE_BAR);
		// Spans two rows so the payment table is taller than the total boxes beside it.
		GridData gdsctnFormaPgto = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gdsctnFormaPgto.widthHint = 331;
		sctnFormaPgto.setLayoutData(gdsctnFormaPgto);
		formToolkit.paintBordersFor(sctnFormaPgto);
		sctnFormaPgto.setText("Formas de pagamento");

		Composite compositeFormaPgto = formToolkit.createComposite(sctnFormaPgto, SWT.NONE);
		formToolkit.adapt(compositeFormaPgto);
		formToolkit.paintBordersFor(compositeFormaPgto);
		sctnFormaPgto.setClient(compositeFormaPgto);
		compositeFormaPgto.setLayout(new GridLayout(1, false));

		// Payment forms table; content provider and input are assigned in initDataBinding.
		tvFormaPagamento = new TableViewer(compositeFormaPgto, SWT.FULL_SELECTION | SWT.BORDER);
		table = tvFormaPagamento.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gdtableMeiosPgto = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdtableMeiosPgto.widthHint = 269;
		table.setLayoutData(gdtableMeiosPgto);
		formToolkit.paintBordersFor(table);

		Label lblLogo = new Label(compositeTotal, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1));
		lblLogo.setImage(ImageHelper.getLogoPDV());
		formToolkit.adapt(lblLogo, true, true);

		Menu menuForma = new Menu(table);
		table.setMenu(menuForma);

		// Removes the selected payment form; ignored when nothing is selected or the list is
		// empty.
		MenuItem mntmRemoverForma = new MenuItem(menuForma, SWT.NONE);
		mntmRemoverForma.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FormaPagamentoAuxiliarServico formaPagamento = (FormaPagamentoAuxiliarServico) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if (formaPagamento == null)
					return;
				if (viewModel.getAuxiliarServico().getFormasPagamentos().isEmpty())
					return;
				removerFormaPagamentoAtalho(formaPagamento);

			}
		});

		mntmRemoverForma.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// Enabled only when the auxiliar is not a warranty, evaluated once when the form is built.
		mntmRemoverForma.setEnabled(!viewModel.getAuxiliarServico().isAuxiliarGarantia());
		mntmRemoverForma.setText("Remover");

		TableViewerColumn tvcForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				FormaPagamentoAuxiliarServico fpv = (FormaPagamentoAuxiliarServico) element;
				// Shows the short description of the form and appends " ($)" when a foreign
				// currency is attached.
				return FormaPagamentoEnum.getDescricaoAbreviada(fpv.getForma().getCodigo()) + ((fpv.getMoedaEstrangeira() != null) ? " ($)" : "");
			}
		});

		TableColumn tblclmnForma = tvcForma.getColumn();
		tblclmnForma.setImage(ResourceManager.getPluginImage("meio/meio16.png"));
		tblclmnForma.setWidth(103);
		tblclmnForma.setText("Forma");

		TableViewerColumn tvcValorForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);

		tvcValorForma.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				FormaPagamentoAuxiliarServico fpv = (FormaPagamentoAuxiliarServico) element;
				// Formats valorPago with the ICU currency instance of the default locale.
				return NumberFormat.getCurrencyInstance().format(fpv.getValorPago());
			}
		});

		TableColumn tblclmnValorForma = tvcValorForma.getColumn();
		tblclmnValorForma.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tblclmnValorForma.setWidth(85);
		tblclmnValorForma.setText("Valor");

		TableViewerColumn tvcNumeroOperacaoPgto = new TableViewerColumn(tvFormaPagamento, SWT.NONE);

		tvcNumeroOperacaoPgto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				FormaPagamentoAuxiliarServico fpv = (FormaPagamentoAuxiliarServico) element;
				// Empty when no transaction number is recorded.
				if (fpv.getNumeroTransacao() != null) {
					return fpv.getNumeroTransacao();
				}
				return "";
			}
		});

		TableColumn tblclmnNumeroOperacaoPgto = tvcNumeroOperacaoPgto.getColumn();
		tblclmnNumeroOperacaoPgto.setWidth(115);
		tblclmnNumeroOperacaoPgto.setText("Nº aut. da operação");

		// Six empty labels occupy the remaining cells of the six-column grid around the two-row
		// payment section.
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);

		//------------------------------------------------------------------------------------------------------------------------
		//
		// BOTÕES
		//
		//------------------------------------------------------------------------------------------------------------------------

		btnCliente = addBotao("Tomador | F8", new Action() {

			// Choosing a tomador also refreshes the bindings so the new name and documents appear.
			public void run() {
				adicionarTomador();
				updateDataBind();
			}

		}, "assets/fornecedor/fornecedor32.png", true);

		btnPagamento = addBotao("Pagamento | F7", new Action() {

			// Opens the payment selection flow; see abrirFormaPagamento.
			public void run() {
				abrirFormaPagamento();
			}

		}, "assets/venda/money32.png", true);

		btnServico = addBotao("Serviço | F5", new Action() {

			// Starts a fresh item from the view model, runs it through the item dialog, then
			// rebuilds bindings.
			public void run() {
				adicionarItemAuxiliar(itemNotaViewModel.getNovoItemAuxiliarServico(viewModel.getAuxiliarServico()));
				updateDataBind();
			}

		}, "assets/funcoes/tools-32.png", true);

		btnRemoverPagto = addBotao("Remover Pagto | F4", new Action() {

			// Lets the user pick one payment form from a dialog and removes it.
			public void run() {
				removerPagamento();
			}

		}, "assets/removerFormaPagamento/removerFormaPagamento32.png", true);

		btnRemoverServico = addBotao("Remover Serviço | F3", new Action() {
			@Override
			public void run() {
				removerServico();
			}
		}, "assets/funcoes/cancelar32.png", true);
		
		addBotao("Observações", new Action() {
			// A record without id opens the dialog with its flag false and stores the returned
			// text on OK; a saved record opens it with the flag true and ignores the result.
			public void run() {
				if (viewModel.getAuxiliarServico().getId() == null) {
					ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getAuxiliarServico().getObservacoes(), false, 2000);
					if (dialog.open() == Window.OK) {
						viewModel.getAuxiliarServico().setObservacoes(dialog.getObservacao());
					}
				} else {
					ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getAuxiliarServico().getObservacoes(), true, 2000);
					dialog.open();
				}
			}
		}, "assets/campoAdicional/campo48.png", true);

		// First binding pass, done after every widget above exists because the bindings reference
		// them.
		updateDataBind();

	}

	/**
	 * Opens the payment dialog, which can return several forms. Each form whose discount
	 * VendasHelper authorizes is linked to this auxiliar, added, and its discount spread over the
	 * items; forms with an unauthorized discount are skipped. Afterwards every item is
	 * recalculated, total paid and change recomputed, bindings rebuilt and focus moved to the save
	 * button.
	 */
	public void abrirFormaPagamento() {
		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(viewModel.getAuxiliarServico(), new FormaPagamentoAuxiliarServico(), false);
		if (iFormasPagamento != null) {
			for (IFormaPagamento iForma : iFormasPagamento) {
				FormaPagamentoAuxiliarServico formaPagamento = (FormaPagamentoAuxiliarServico) iForma;

				if (formaPagamento != null) {
					if (VendasHelper.isDescontoAutorizado(formaPagamento.getDesconto(), viewModel.getAuxiliarServico())) {
						formaPagamento.setAuxiliarServico(viewModel.getAuxiliarServico());
						viewModel.getAuxiliarServico().getFormasPagamentos().add(formaPagamento);
						// If spreading the discount fails, the error is logged and the method
						// returns at once, so the recalculation and rebinding below are skipped
						// for this call.
						try {
							VendasHelper.lancarDescontoItem(formaPagamento.getDesconto(), false, viewModel.getAuxiliarServico().getValorTotalDocumento(), viewModel.getAuxiliarServico().getItensServico());
						} catch (Exception e) {
							log.error(e.getMessage());
							return;
						}
					}
				}
			}
		}
		for (ItemAuxiliarServico element : viewModel.getAuxiliarServico().getItensServico()) {
			recalcularItem(element);
		}
		viewModel.getCalcularValorTotalPagoETroco(viewModel.getAuxiliarServico());
		updateDataBind();
		btnSalvar.forceFocus();
	}

	public void removerPagamento() {
		// The selection dialog returns null on cancel, which ends the action.
		FormaPagamentoAuxiliarServico formaPagamento = DialogHelper.openSelecaoFormaPagamentoAuxiliarServico(viewModel.getAuxiliarServico().getFormasPagamentos());
		if (formaPagamento == null)
			return;

		if (viewModel.getAuxiliarServico().getFormasPagamentos().isEmpty())
			return;

		removerFormaPagamentoAtalho(formaPagamento);
	}

	/**
	 * Does nothing when there are no items; otherwise removes the item picked in the dialog.
	 */
	public void removerServico() {

		if (viewModel.getAuxiliarServico().getItensServico().isEmpty())
			return;

		ItemAuxiliarServico itemServico = (ItemAuxiliarServico) DialogHelper.openItemAuxiliarServicoSelectionDialog(viewModel.getAuxiliarServico().getItensServico());
		if (itemServico == null)
			return;
		
		removerItemNota(itemServico);
		
	}

	/**
	 * Removes one item and repairs the rest: totals are recomputed, positions above the removed
	 * one shift down by one, the list is re-sorted by position, and total paid and change are
	 * recomputed before rebinding. Example: removing position 2 from positions 3, 2, 1 leaves 2,
	 * 1.
	 */
	public void removerItemNota(ItemAuxiliarServico itemServico) {
		AuxiliarServico auxiliar = viewModel.getAuxiliarServico();
		auxiliar.getItensServico().remove(itemServico);
		viewModel.getCalcularValorTotalAuxiliar(auxiliar);
		recalcularPosicaoItens(itemServico.getPosicaoItem());
		sortItens();
		viewModel.getCalcularValorTotalPagoETroco(auxiliar);
		updateDataBind();
	}

	/**
	 * Removes one payment form. For client credit, the credit and its outgoing movement are
	 * refreshed from the persistence context before the link is cleared; for VALE, the vale and
	 * movement are refreshed and both links cleared. Items, total paid and change are then
	 * recalculated; any exception is only logged.
	 */
	public void removerFormaPagamentoAtalho(FormaPagamentoAuxiliarServico fp) {
		try {
			if (fp.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida().getCreditoCliente());
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
				fp.setMovimentacaoCreditoSaida(null);
			} else if (fp.getForma().equals(FormaPagamentoEnum.VALE)) {
				EntityManagerHelper.refresh(fp.getVale());
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
				fp.setMovimentacaoCreditoSaida(null);
				fp.setVale(null);
			}
			viewModel.getAuxiliarServico().getFormasPagamentos().remove(fp);

			for (ItemAuxiliarServico element : viewModel.getAuxiliarServico().getItensServico()) {
				recalcularItem(element);
			}

			viewModel.getCalcularValorTotalPagoETroco(viewModel.getAuxiliarServico());
			updateDataBind();
		} catch (Exception e1) {
			log.error(e1);
		}
	}

	/**
	 * Wraps validar: returns true when it passes, or shows the validation message and returns
	 * false.
	 */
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
	 * Recomputes one item, then the auxiliar total, then total paid and change, in that order
	 * because each step reads the previous one, and finally rebuilds bindings.
	 */
	public void recalcularItem(ItemAuxiliarServico element) {
		itemNotaViewModel.getCalcularValorItem(element);
		viewModel.getCalcularValorTotalAuxiliar(viewModel.getAuxiliarServico());
		viewModel.getCalcularValorTotalPagoETroco(viewModel.getAuxiliarServico());
		updateDataBind();
	}

	/**
	 * Starts a new item from the view model and sends it through the same dialog flow.
	 */
	public void adicionarItemAuxiliar() {
		adicionarItemAuxiliar(itemNotaViewModel.getNovoItemAuxiliarServico(viewModel.getAuxiliarServico()));
	}

	/**
	 * Runs the item dialog on the given item. A copy is taken first so that, if the dialog is
	 * cancelled, an item already in the list is put back at its index as it was; new items are not
	 * in the list, giving index -1, so nothing is restored. On OK with an authorized discount, a
	 * new item is added and totals recomputed; an unauthorized discount returns without re-sorting
	 * or rebinding.
	 */
	public void adicionarItemAuxiliar(ItemAuxiliarServico itemNota) {
		ItemAuxiliarServico clone = itemNota.copy();
		int index = viewModel.getAuxiliarServico().getItensServico().indexOf(itemNota);

		AdicionarItemAuxiliarServicoDialog dialog = new AdicionarItemAuxiliarServicoDialog(itemNota);

		if (dialog.open() == Window.OK) {
			ItemAuxiliarServico itemServico = dialog.getItemServico();
			if (itemServico == null)
				return;

			if (VendasHelper.isDescontoAutorizado(itemServico.getValorDesconto(), viewModel.getAuxiliarServico())) {
				// Only items not yet in the list are added; an existing item was edited in place
				// by the dialog.
				if (!viewModel.getAuxiliarServico().getItensServico().contains(itemNota)) {
					viewModel.getAuxiliarServico().getItensServico().add(itemServico);
				}
				viewModel.getCalcularValorTotalAuxiliar(viewModel.getAuxiliarServico());
			} else {
				return;
			}
		} else {
			if (index >= 0) {
				viewModel.getAuxiliarServico().getItensServico().set(index, clone);
			}
		}

		viewModel.getCalcularValorTotalPagoETroco(viewModel.getAuxiliarServico());
		sortItens();
		updateDataBind();
	}

	/**
	 * Picks a client and sets it as tomador, clearing any previous address. When the preference
	 * allows additional addresses and the client has several, the user may choose one; only a
	 * chosen address with an id is kept. The address fields are then filled, the info button
	 * enabled, bindings rebuilt, and the info dialog opened if the preference asks for it.
	 */
	public void adicionarTomador() {
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (clifor != null) {
			viewModel.getAuxiliarServico().setTomador(clifor);
			viewModel.getAuxiliarServico().setEnderecoCliente(null);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) {
				List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
				Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				if (endereco != null && endereco.getId() != null) {
					viewModel.getAuxiliarServico().setEnderecoCliente(endereco);
				} else {
					viewModel.getAuxiliarServico().setEnderecoCliente(null);
				}
			}
			setarDadosEndereco(clifor);
			this.btnInfCliente.setEnabled(true);
			updateDataBind();
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
				openObservacaoClienteDialog();
			}
		}
	}

	/**
	 * Fills the tomador address fields by hand, since they have no bindings: the chosen additional
	 * address wins, otherwise the client's own address is used. A null CEP is shown as empty.
	 */
	private void setarDadosEndereco(ClienteFornecedor clifor) {
		if (clifor != null) {
			if (viewModel.getAuxiliarServico().getEnderecoCliente() != null) {
				Endereco endereco = viewModel.getAuxiliarServico().getEnderecoCliente();
				txtEnderecoTomador.setText(endereco.getEndereco());
				txtBairroTomador.setText(endereco.getBairro());
				txtCepTomador.setText(endereco.getCep() != null ? endereco.getCep() : "");
				txtCidadeTomador.setText(endereco.getMunicipio().getNome());
				txtUFEnderecoEmpresaTomador.setText(endereco.getMunicipio().getEstado().getSigla());
			} else {
				txtEnderecoTomador.setText(clifor.getEndereco());
				txtBairroTomador.setText(clifor.getBairro());
				txtCepTomador.setText(clifor.getCep() != null ? clifor.getCep() : "");
				txtCidadeTomador.setText(clifor.getMunicipio().getNome());
				txtUFEnderecoEmpresaTomador.setText(clifor.getMunicipio().getEstado().getSigla());
			}
		}
	}

	/**
	 * Totalizer rows get a bold variant of the table font; every other row uses the table font
	 * unchanged.
	 */
	private Font getFontItem(Object element) {
		if (isTotalizador(element))
			return SWTResourceManager.getBoldFont(tvServicos.getControl().getFont());
		else
			return tvServicos.getControl().getFont();
	}

	/**
	 * Totalizer rows are recognized only by type, not by any field value.
	 */
	private boolean isTotalizador(Object element) {
		return element instanceof TotalizadorItemAuxiliarServico;
	}

	/**
	 * Formats with the default-locale currency instance of java.text.
	 */
	private String formatterMoney(BigDecimal value) {
		return DecimalFormat.getCurrencyInstance().format(value);
	}

	public AuxiliarServico getAuxiliarServico() {
		return viewModel.getAuxiliarServico();
	}

	/**
	 * Takes the AuxiliarServico and the service order origin from the input, which must be an
	 * AuxiliarServicoEditorInput for the cast to succeed, hides delete, shows save, and registers
	 * site and input.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		AuxiliarServicoEditorInput oei = (AuxiliarServicoEditorInput) input;
		viewModel.setAuxiliarServico(oei.getAuxiliarServico());
		this.origemOrdemServico = oei.getOrigemOrdemServico();
		setShowExcluir(false);
		setShowSalvar(true);
		setSite(site);
		setInput(input);
	}

	/**
	 * Disposes the previous context and rebuilds all bindings. initDataBinding must run first
	 * because it creates the context in the field that initDataBindingEnableDisable adds its
	 * bindings to; both calls return that same context.
	 */
	public void updateDataBind() {
		if (bindingContext != null)
			bindingContext.dispose();
		bindingContext = initDataBinding();
		bindingContext = initDataBindingEnableDisable();
	}

	/**
	 * Ordena a lista de itens pela posição, em ordem decrescente.
	 */
	private void sortItens() {
		// Sorts in descending order of posicaoItem by comparing b to a. Example: positions 1, 3, 2
		// become 3, 2, 1.
		Collections.sort(viewModel.getAuxiliarServico().getItensServico(), new Comparator<ItemAuxiliarServico>() {
			@Override
			public int compare(ItemAuxiliarServico a, ItemAuxiliarServico b) {
				return b.getPosicaoItem().compareTo(a.getPosicaoItem());
			}
		});
	}

	/**
	 * Recalcula a posição dos itens a partir da posição inserida como parâmetro
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		// Example: with positions 1 to 4 and posicao 2, the items at 3 and 4 become 2 and 3; items
		// at or below posicao are untouched.
		for (ItemAuxiliarServico infs : viewModel.getAuxiliarServico().getItensServico()) {
			if (infs.getPosicaoItem() > posicao) {
				infs.setPosicaoItem(infs.getPosicaoItem() - 1);
			}
		}
	}

	/**
	 * Does nothing until the auxiliar has a destinatario; otherwise shows that client's
	 * observation dialog.
	 */
	public void openObservacaoClienteDialog() {

		if (viewModel.getAuxiliarServico().getDestinatario() == null) {
			return;
		}

		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getAuxiliarServico().getDestinatario());
		dialog.open();
	}

	/**
	 * With no auxiliar the editor is clean. A saved record defers to the view model's dirty flag;
	 * a new record counts as dirty as soon as it has at least one item.
	 */
	public boolean isDirty() {

		AuxiliarServico auxServico = viewModel.getAuxiliarServico();
		if (auxServico == null)
			return false;
		if (auxServico.getId() != null) {
			return viewModel.isDirty();
		} else {
			return !auxServico.getItensServico().isEmpty();
		}
	}

	/**
	 * Read through the nameLabelTroco binding as the troco section's foreground. It computes net
	 * value minus total paid: a positive result means money is still owed, titled SALDO in blue;
	 * zero or negative is titled TROCO in red. Example: net 100, paid 80 gives 20, so SALDO.
	 */
	public Color getNameLabelTroco() {
		BigDecimal troco = MoneyHelper.subtrair(viewModel.getAuxiliarServico().getValorLiquido(),
				viewModel.getAuxiliarServico().getValorTotalPago());

		if (troco.compareTo(BigDecimal.ZERO) > 0) {
			sctnTroco.setText("SALDO");
			return SWTResourceManager.getColor(SWT.COLOR_BLUE);
		} else {
			sctnTroco.setText("TROCO");
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		}
	}
	
	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	/**
	 * Creates a new context and binds header, issuer, tomador, services list, totals and employee
	 * to the current AuxiliarServico; called only through updateDataBind so it always follows
	 * disposal of the old context.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNumeroNFSeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroRpsServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("numero").observe(viewModel.getAuxiliarServico());
		// Null strategies mean default conversion both ways between the text and the numero
		// property.
		bindingContext.bindValue(observeTextTxtNumeroNFSeObserveWidget, numeroRpsServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataHoraSaidaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraSaida);
		IObservableValue<Object> dataEmissaoRpsServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("dataEmissao").observe(viewModel.getAuxiliarServico());
		// Converters use the same pattern as the FormattedText so text and Date round-trip.
		bindingContext.bindValue(observeTextTxtDataHoraSaidaObserveWidget, dataEmissaoRpsServiceNfsegetAuxiliarServicoObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"),
				DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));
		IObservableValue<Object> observeSingleSelectionCvStatus = ViewerProperties.singleSelection().observe(cvStatus);
		IObservableValue<Object> statusRpsdescricaoServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("status").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeSingleSelectionCvStatus, statusRpsdescricaoServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtRazaoSocialEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresa);
		IObservableValue<Object> prestadornomeServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("prestador.nome").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtRazaoSocialEmpresaObserveWidget, prestadornomeServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpj);
		IObservableValue<Object> prestadorcpfCnpjServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("prestador.cpfCnpj").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtCnpjObserveWidget, prestadorcpfCnpjServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadual);
		IObservableValue<Object> prestadorinscricaoEstadualServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("prestador.inscricaoEstadual").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtInscricaoEstadualObserveWidget, prestadorinscricaoEstadualServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEndereco);
		IObservableValue<Object> prestadorenderecoServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("prestador.endereco").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, prestadorenderecoServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBairro);
		IObservableValue<Object> prestadorbairroServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("prestador.bairro").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, prestadorbairroServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue<Object> prestadorcepServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("prestador.cep").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, prestadorcepServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtCidadeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCidade);
		IObservableValue<Object> prestadormunicipionomeServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("prestador.municipio.nome").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtCidadeObserveWidget, prestadormunicipionomeServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtUFEnderecoEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUFEnderecoEmpresa);
		// This nested path is resolved with the AuxiliarServico class given explicitly, unlike the
		// other paths.
		IObservableValue<Object> prestadormunicipioestadosiglaServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value(AuxiliarServico.class, "prestador.municipio.estado.sigla")
				.observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtUFEnderecoEmpresaObserveWidget, prestadormunicipioestadosiglaServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtRazaoSocialEmpresaTomadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresaTomador);
		IObservableValue<Object> tomadornomeFantasiaServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("tomador.nomeFantasia").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtRazaoSocialEmpresaTomadorObserveWidget, tomadornomeFantasiaServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtTomadorCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpjTomador);
		IObservableValue<Object> tomadorcpfCnpjServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("tomador.cpfCnpj").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtTomadorCnpjObserveWidget, tomadorcpfCnpjServiceNfsegetAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtTomadorInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadualTomador);
		IObservableValue<Object> tomadorinscricaoEstadualServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("tomador.inscricaoEstadual").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtTomadorInscricaoEstadualObserveWidget, tomadorinscricaoEstadualServiceNfsegetAuxiliarServicoObserveValue, null, null);
		
		// OBSERVE ENDEREÇO
		if (viewModel.getAuxiliarServico() != null && viewModel.getAuxiliarServico().getTomador() != null) {
			this.setarDadosEndereco(viewModel.getAuxiliarServico().getTomador());
		}
		// A new content provider and observed items list are assigned on each call so the table
		// reflects the current items list.
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		tvServicos.setContentProvider(listContentProvider);
		IObservableList<Object> itensServicoServiceNfsegetAuxiliarServicoObserveList = PojoProperties.list("itensServico").observe(viewModel.getAuxiliarServico());
		tvServicos.setInput(itensServicoServiceNfsegetAuxiliarServicoObserveList);
		IObservableValue<String> observeTextLblTotalNFSeObserveWidget = WidgetProperties.text().observe(lblTotalNFSe);
		IObservableValue<Object> valorTotalRpsServiceNfsegetAuxiliarServicoObserveValue = PojoProperties.value("valorLiquido").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextLblTotalNFSeObserveWidget, valorTotalRpsServiceNfsegetAuxiliarServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
		// The payment table is given an observed list as input but an ArrayContentProvider, so
		// rows are read from the list when set, not through change events; updateDataBind
		// refreshes them.
		tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		tvFormaPagamento.setInput(PojoProperties.list("formasPagamentos").observe(viewModel.getAuxiliarServico()));
		IObservableValue<Color> observeForegroundSctnTrocoObserveWidget = WidgetProperties.foreground().observe(sctnTroco);
		// Observes this editor's nameLabelTroco property, so each binding pass calls
		// getNameLabelTroco, which also updates the section title.
		IObservableValue<Object> rGBSctnTrocogetForegroundObserveValue = PojoProperties.value("nameLabelTroco").observe(this);
		bindingContext.bindValue(observeForegroundSctnTrocoObserveWidget, rGBSctnTrocogetForegroundObserveValue, null, null);
		IObservableValue<String> observeTextLblTotalPagoObserveWidget = WidgetProperties.text().observe(lblTotalPago);
		IObservableValue<Object> valorTotalPagoServiceNfsegetNotaFiscalServicoObserveValue = PojoProperties.value("valorTotalPago").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextLblTotalPagoObserveWidget, valorTotalPagoServiceNfsegetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
		IObservableValue<String> observeTextLblTrocoObserveWidget = WidgetProperties.text().observe(lblTroco);
		IObservableValue<Object> valorTrocoServiceNfsegetNotaFiscalServicoObserveValue = PojoProperties.value("troco").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextLblTrocoObserveWidget, valorTrocoServiceNfsegetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
		IObservableValue<String> observeTextTxtFuncionarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFuncionario);
		IObservableValue<Object> funcionarioObserveValue = PojoProperties.value("funcionario.nome").observe(viewModel.getAuxiliarServico());
		bindingContext.bindValue(observeTextTxtFuncionarioObserveWidget, funcionarioObserveValue, null, null);

		return bindingContext;
	}

	/**
	 * Binds enabled states of widgets and buttons to computed view model properties. It adds to
	 * the bindingContext field built by initDataBinding and would fail if called before it.
	 */
	protected DataBindingContext initDataBindingEnableDisable() {
		// Two flags are read from the view model: editing allowed, and editing allowed for a
		// non-warranty auxiliar; the buttons that add tomador, payment or service use the second.
		IObservableValue<Object> notaLiberadaEdicaoServiceNfseObserveValue = PojoProperties.value("auxiliarLiberadoEdicao").observe(viewModel);
		IObservableValue<Object> notaLiberadaEdicaoESemGarantiaServiceNfseObserveValue = PojoProperties.value("liberadaEdicaoAndNotGarantia").observe(viewModel);

		IObservableValue<Boolean> observeEnabledTxtNumeroNFSeObserveWidget = WidgetProperties.enabled().observe(txtNumero);
		bindingContext.bindValue(observeEnabledTxtNumeroNFSeObserveWidget, notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledTableServicosObserveWidget = WidgetProperties.enabled().observe(tableServicos);
		bindingContext.bindValue(observeEnabledTableServicosObserveWidget, notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledTableObserveWidget = WidgetProperties.enabled().observe(table);
		bindingContext.bindValue(observeEnabledTableObserveWidget, notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledbtnClienteObserveWidget = WidgetProperties.enabled().observe(btnCliente);
		bindingContext.bindValue(observeEnabledbtnClienteObserveWidget, notaLiberadaEdicaoESemGarantiaServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledbtnPagamentoObserveWidget = WidgetProperties.enabled().observe(btnPagamento);
		bindingContext.bindValue(observeEnabledbtnPagamentoObserveWidget, notaLiberadaEdicaoESemGarantiaServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledbtnSalvarPagtoObserveWidget = WidgetProperties.enabled().observe(btnSalvar);
		bindingContext.bindValue(observeEnabledbtnSalvarPagtoObserveWidget, notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledbtnServicoPagtoObserveWidget = WidgetProperties.enabled().observe(btnServico);
		bindingContext.bindValue(observeEnabledbtnServicoPagtoObserveWidget, notaLiberadaEdicaoESemGarantiaServiceNfseObserveValue, null, null);
		
		IObservableValue<Boolean> observeEnabledBtnRemoverPagamentoObserveWidget = WidgetProperties.enabled().observe(btnRemoverPagto);
		// Remove-payment has its own view model property; remove-service shares
		// auxiliarLiberadaEdicaoOrHasPagamento.
		IObservableValue<Object> btnRemoverPagamentoServiceNfseObserveValue = PojoProperties.value("auxiliarLiberadoEdicaoOrSemFormaPagamento").observe(viewModel);
		bindingContext.bindValue(observeEnabledBtnRemoverPagamentoObserveWidget, btnRemoverPagamentoServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledBtnPagamentoObserveWidget = WidgetProperties.enabled().observe(btnPagamento);
		IObservableValue<Object> btnPagamentoServiceNfseObserveValue = PojoProperties.value("auxiliarLiberadaEdicaoOrHasPagamento").observe(viewModel);
		bindingContext.bindValue(observeEnabledBtnPagamentoObserveWidget, btnPagamentoServiceNfseObserveValue, null, null);
		IObservableValue<Boolean> observeEnabledBtnRemoverItensObserveWidget = WidgetProperties.enabled().observe(btnRemoverServico);
		IObservableValue<Object> btnRemoverItensServiceNfseObserveValue = PojoProperties.value("auxiliarLiberadaEdicaoOrHasPagamento").observe(viewModel);
		bindingContext.bindValue(observeEnabledBtnRemoverItensObserveWidget, btnRemoverItensServiceNfseObserveValue, null, null);

		return bindingContext;
	}
	
	/**
	 * Exposes the view model to collaborators such as the discount editing support.
	 */
	public AuxiliarServicoViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Replaces the view model; existing bindings keep observing the old one until updateDataBind
	 * runs again.
	 */
	public void setViewModel(AuxiliarServicoViewModel viewModel) {
		this.viewModel = viewModel;
	}
}
