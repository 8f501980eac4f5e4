/*
 * Builds an Eclipse workbench editor in which a user fills in, saves and optionally transmits a
 * Brazilian service invoice (NFS-e) held in a NotaFiscalServicoViewModel. init loads the invoice
 * from the editor input, and then addComponents builds the SWT form: header, issuer, taker, a tab
 * for services and one for taxes, totals and payments. Which widgets exist depends on the
 * municipality's provider standard and on whether the company enters one service or many. Every
 * edit runs the same chain: item values, then note totals, then withheld taxes, then amount paid
 * and change, and finally updateDataBind rebuilds all bindings. salvarRegistro runs a fixed series
 * of checks and dialogs before it persists the invoice and closes the editor.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.OperacaoEnum;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;
import java.text.DecimalFormat;
import java.util.List;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoNotaFiscalServico;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.filter.ItemNotaFiscalServicoFilter;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemNotaFiscalServico;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.graphics.Font;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemServicoNotaDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalServicoEditorInput;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

/**
 * Methods such as addBotao, setTitulo, validar, showValidationDialog, closeThisEditor and
 * reabrirOrdemServico, and the btnSalvar field, are not declared in this class and come from
 * VelvonorEditor. Widgets are created once in addComponents. All values shown live on the
 * NotaFiscalServico object inside notaFiscalViewModel, and they reach the screen only through the
 * binding context that updateDataBind rebuilds.
 */
public class NotaFiscalServicoEditor extends VelvonorEditor {
	/**
	 * Public identifier string for this editor, so that other code can open it or look it up by
	 * this id.
	 */
	public static final String ID = "br.com.velvonor.ecf.emissorNfseEditor";

	/**
	 * Shared by all instances. Errors caught in handlers are logged here, and most of them are
	 * also shown to the user through NotifierHelper or MessageHelper.
	 */
	private static Logger log = Logger.getLogger(NotaFiscalServicoEditor.class); 
	
	/**
	 * Created on the default display when the editor is built. addComponents uses it to create the
	 * sections and to adapt labels, texts and buttons so that they match the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	//CABEÇALHO
	private Text txtSerie;
	/**
	 * Created only when the municipality uses the GOVERNA standard and null otherwise, which is
	 * why initDataBinding checks the same condition before it binds this field to
	 * codigoVerificacao.
	 */
	private Text txtCodigoVerificacao;
	/**
	 * Despite its name, this field shows the RPS number: initDataBinding binds it to the numeroRps
	 * property, and the label beside it reads "Número RPS".
	 */
	private Text txtNumeroNFSe;
	/**
	 * Holds the inner text control of a nebula FormattedText that uses a date-time formatter. It
	 * is disabled and bound to dataEmissaoRps with converters that use the same dd/MM/yyyy
	 * HH:mm:ss pattern.
	 */
	private Text txtDataHoraSaida;

	//EMPRESA
	private Text txtRazaoSocialEmpresa;
	/**
	 * The issuer fields in this group are all created disabled. They are bound with
	 * WidgetProperties.text(SWT.NONE), so they only show the prestador's data and never write it
	 * back.
	 */
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	/**
	 * Exists only when the logged-in company is in São Paulo state and in the municipality of
	 * Ribeirão Preto, and stays null otherwise. The same three-part test guards its tab in
	 * addComponents and its binding in initDataBinding.
	 */
	private Text txtInformacaoAdicional;
	private Text txtUFEnderecoEmpresa;
	
	//EMPRESA TOMADOR
	private Text txtUFEnderecoEmpresaTomador;
	/**
	 * The taker's name, CNPJ and state registration bind to the tomador properties. The address
	 * fields are bound by bindingEnderecoTomador, either to the alternative enderecoTomador or to
	 * the tomador's own address.
	 */
	private Text txtRazaoSocialEmpresaTomador;
	private Text txtCnpjTomador;
	private Text txtInscricaoEstadualTomador;
	private Text txtEnderecoTomador;
	private Text txtBairroTomador;
	private Text txtCepTomador;
	private Text txtCidadeTomador;
	
	//SERVIÇOS
	private Table tableServicos;

	//TRIBUTOS
	private Text txtAliquotaCofins;
	/**
	 * Each withheld tax has a rate field and an amount field. Leaving one of them recomputes the
	 * other from the note's valorTotalRps, and initDataBindingEnableDisable ties the enabled state
	 * of all of them to a single view-model flag.
	 */
	private Text txtValorCofins;
	private Text txtAliquotaCsll;
	private Text txtValorCsll;
	private Text txtAliquotaInss;
	private Text txtValorInss;
	private Text txtAliquotaIrpf;
	private Text txtValorIrpf;
	private Text txtAliquotaPis;
	private Text txtValorPis;
	private Text txtAliquotaIss;
	private Text txtValorIss;

	//OUTROS
	private Text txtDescricaoImposto;
	/**
	 * The status combo is created disabled and is only a display of statusRps. The user never
	 * changes it here.
	 */
	private ComboViewer cvStatus;
	/**
	 * Lists every TipoTributacaoEnum value and is bound to tipoTributacao. Ticking ISS retido for
	 * the first time can set this value to SUSPENSO_DECISAO_JUDICIAL.
	 */
	private ComboViewer cvTipotributacao;

	/**
	 * Created only in multi-item mode, when insercaoUnitariaServico is false, and null in
	 * single-item mode. Every use of it is guarded by the same preference.
	 */
	private TableViewer tvServicos;

	//VALORES
	private Label lblTotalNFSe;
	/**
	 * Read-only total labels bound to valorLiquidoRps, valorTotalIss, troco and valorTotalPago
	 * through money converters.
	 */
	private Label lblTotalIss, lblTroco, lblTotalPago;

	private Button btnImpostosRetidos;
	private Button btnIssRetido;
	/**
	 * The SWT table of the payments viewer. Its enabled state follows notaLiberadaEdicao, and its
	 * context menu offers "Remover".
	 */
	private Table table;

	private TableViewer tvFormaPagamento;
	/**
	 * The raw combo behind cvTipotributacao, kept in a field so that its enabled state can be
	 * bound.
	 */
	private Combo comboTipoTributacao;

	private Button btnPagamento;
	/**
	 * btnRemoverServico is added only in multi-item mode, so it is null in single-item mode and
	 * bound only in that branch of initDataBindingEnableDisable.
	 */
	private Button btnRemoverPagto, btnRemoverServico;

	private Button btnCliente;

	private Button btnServico;

	/**
	 * Disabled display of the batch number, bound to the nested property loteNfse.numeroLote.
	 */
	private Text txtNrLote;

	/**
	 * Besides the change label, this section's title is switched between "SALDO" and "TROCO", and
	 * its foreground color is set, by getNameLabelTroco during binding.
	 */
	private Section sctnTroco;
	/**
	 * Becomes true the first time ISS retido is ticked, so that the forced tax type
	 * SUSPENSO_DECISAO_JUDICIAL is applied only once and later choices made in the combo are not
	 * overwritten.
	 */
	private boolean isAlteradoTipoTributacao = false;
	/**
	 * Rebuilt on each updateDataBind call. The old context is disposed first so that the previous
	 * widget and model listeners are removed before new ones are added.
	 */
	private DataBindingContext bindingContext;

	/**
	 * Owns the invoice being edited and the invoice-level calculations. init replaces its
	 * NotaFiscalServico with the one carried by the editor input.
	 */
	private NotaFiscalServicoViewModel notaFiscalViewModel;
	/**
	 * Performs the per-item calculations: item value, calculation base and ISS.
	 */
	private ItemNotaFiscalServicoViewModel itemNotaViewModel;
	private Text txtFuncionario;

	/**
	 * Opens the taker's observation dialog. It starts disabled and is enabled once
	 * adicionarTomadorNotaFiscal assigns a taker.
	 */
	private Button btnInfCliente;
	/**
	 * Exists only under the DSF standard. initDataBinding checks that it is non-null and not
	 * disposed before binding it to tipoOperacaoDSF.
	 */
	private ComboViewer cvOperacao;
	/**
	 * Exists only under the GOVBR20, MARINGA, MAISISS and WEBISS standards. Its binding is guarded
	 * by the same null and disposed check used for cvOperacao.
	 */
	private ComboViewer cvExigibilidadeIss;
	private Button btnIncentivadorCultural;
	private Button btnIncentivoFiscal;

	/**
	 * The fields from here down form the single-service form that createServicoUnitario builds.
	 * They are bound to itemNotaUnitaria rather than to a table row.
	 */
	private Text txtItemServicoDescricao;
	private Text txtItemServicoValor;
	private Text txtItemServicoAliquota;
	private Text txtItemServicoDesconto;
	private Text txtItemServicoBaseCalculo;
	private Text txtItemServicoCodigoAtividade;

	/**
	 * Deduction amount and justification. Their enabled state follows the single item's deducaoIss
	 * flag.
	 */
	private Text txtItemServicoValorDeducao;
	private Text txtItemServicoDeducao;

	/**
	 * The client composite of the Serviços section. It receives either the service table or the
	 * single-service form.
	 */
	private Composite compositeServicos_1;
	private Composite compositeServicos_11;
	/**
	 * The NFS-e service, sub-service and CNAE fields are disabled displays. CNAE is chosen only
	 * through the search button next to it.
	 */
	private Text txtItemServicoServicoNFSe;
	private Text txtItemServicoSubServicoNFSe;
	private Text txtItemServicoCnae;
	/**
	 * The single item edited in single-item mode. addComponents sets it before the first
	 * updateDataBind, and bindingItemServicoUnitario and the enable bindings observe it directly.
	 */
	private ItemNotaFiscalServico itemNotaUnitaria;

	/**
	 * Exists only in single-item mode and is bound to the item's deducaoIss flag.
	 */
	private Button btnDeducao;
	
	/**
	 * Taken from the editor input in init and exposed through the public getter and setter.
	 */
	private Long origemOrdemServico;
	private boolean isValorLiquidoOriginal = true;
	/**
	 * The note total captured by the last call to resetarValorLiquido. The same value is also
	 * written into valorLiquidoRps.
	 */
	private BigDecimal valorLiquidoOriginal;
	
	/**
	 * Creates empty view models so that the fields are never null. init then replaces the invoice
	 * inside notaFiscalViewModel before addComponents runs.
	 */
	public NotaFiscalServicoEditor() {
		this.notaFiscalViewModel = new NotaFiscalServicoViewModel();
		this.itemNotaViewModel = new ItemNotaFiscalServicoViewModel();
	}
	
	/**
	 * Disposes the editor first and then, if the page still has an active editor, gives that
	 * editor the focus.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The page's active editor is looked up twice, once for the null check and once for
		// setFocus.
		if(getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null)
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
	}
	
	/**
	 * Sets the withheld-ISS rate from the company's NFS-e tax parameters, but only when issRetido
	 * is on and the parameter is not null; otherwise the rate becomes zero. If the parameters
	 * cannot be loaded, the rate is left unchanged and the user is notified.
	 */
	public void iniciarParametros() {
		try {
			ParametrosImpostosNFSe parametrosImpostosNFSe = EmpresaHelper.getParametrosImpostosNFSe();

			// Callers must set issRetido before calling this, because the flag is read here. The
			// ISS checkbox handler calls setIssRetido first for that reason.
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido((notaFiscalViewModel.getNotaFiscalServico().isIssRetido() && (parametrosImpostosNFSe.getAliquotaIssRetido() != null) ? parametrosImpostosNFSe.getAliquotaIssRetido() : BigDecimal.ZERO));

		} catch (ParametrosImpostosNFSeException e1) {
			// Only the message is logged. NotifierHelper also receives the exception itself.
			log.error(e1.getMessage());
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao iniciar parâmetros", e1);
		} 
	}
	
	/**
	 * Each check below can stop the save, either by returning silently after a dialog or by
	 * throwing ValidationException, which is caught at the end. Persisting and the steps that
	 * follow happen only after every check has passed.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			// If CaixaHelper.abrirCaixa returns false, the note is not saved. The text passed in
			// tells the user to open the cash register first.
			if(!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota."))
				return;

			// The recipient is validated for emission only when one is set. A failed validation
			// ends the save without any further message from this method.
			if(notaFiscalViewModel.getNotaFiscalServico().getDestinatario() != null) {
				if(!ClienteFornecedorHelper.validarCliForEmissao(notaFiscalViewModel.getNotaFiscalServico().getDestinatario(), ""))
					return;
			}
			
			// validar throws ValidationException for an invalid note. The exception skips
			// everything below and is shown as a validation dialog by the catch block.
			validar(notaFiscalViewModel.getNotaFiscalServico());
		
			// A revenue or expense group is required. If none is set, the user picks one in a
			// dialog, and closing the dialog without a choice cancels the save.
			if(notaFiscalViewModel.getNotaFiscalServico().getGrupo() == null) {
				SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
				dialog.open();
				
				if(dialog.getGrupo() == null)
					return;
				
				notaFiscalViewModel.getNotaFiscalServico().setGrupo(dialog.getGrupo());
			}

			// A taker is required unless the municipality preference waives it.
			if(!PreferenciaHelper.isMunicipioDesobrigaTomador() && notaFiscalViewModel.getNotaFiscalServico().getTomador() == null)
				throw new ValidationException("Tomador do serviço deve ser preenchido.", null);

			// Providers that allow only one service reject a note with two or more items. The
			// message tells the user that only one service is permitted.
			if(!PreferenciaHelper.isProvedorPermiteMultiplosServicos()) {
				if(notaFiscalViewModel.getNotaFiscalServico().getItensServico().size() > 1)
					throw new ValidationException("Somente é permitido 01 (um) serviço para nota fiscal", null);
			}

			for (ItemNotaFiscalServico item : notaFiscalViewModel.getNotaFiscalServico().getItensServico()) {
				// In multi-item mode, line breaks in descriptions are flattened before saving. For
				// example, "a\r\nb" first becomes "a\r | b" and then "a | b" once the carriage
				// return is removed.
				if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico())
					item.setDescricaoServico(item.getDescricaoServico().replace("\n"," | ").replace("\r", ""));
				
				// Each item goes through validarObject, which shows the validation dialog itself
				// and returns false. The first invalid item ends the save.
				if(!validarObject(item))
					return;
			}
			
			// Checks whether any payment uses the store credit method (CREDIARIO). The loop stops
			// at the first match.
			Collection<FormaPagamentoNFS> formasPagamento = notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos();
			boolean ehCrediario = false;
			for (FormaPagamentoNFS forma : formasPagamento) {
				if(forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
					ehCrediario = true;
					break;
				}
			}

			// This check runs only when a store-credit payment exists and the company asks for a
			// password when a credit customer has overdue accounts.
			if(ehCrediario && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaClienteCrediarioVencido()){
				ContaPagarReceberService contaService = new ContaPagarReceberService();
				// The recipient's overdue accounts are looked up through ContaPagarReceberService.
				if(contaService.temContaVencida(notaFiscalViewModel.getNotaFiscalServico().getDestinatario())){
					SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CONTA_VENCIDA);
					int open = solicitacaoSenha.open();
					// Any return code other than 0 from the password dialog cancels the save.
					if(open!=0){
						return;
					}
				}
			}
			
			// When the preference asks for the seller to be confirmed and no employee is set, a
			// selection dialog opens. Cancelling it warns the user and ends the save.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && notaFiscalViewModel.getNotaFiscalServico().getFuncionario() == null){
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if(funcionario == null){
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return;
				}
				notaFiscalViewModel.getNotaFiscalServico().setFuncionario(funcionario);
			}

			// The last checks and preparations run in this order: the ISS total is validated, the
			// batch data is updated, and the user's open cash register is attached. Only then is
			// salvar called.
			notaFiscalViewModel.validarValorTotalIss(notaFiscalViewModel.getNotaFiscalServico());
			
			notaFiscalViewModel.atualizarDadosLote(notaFiscalViewModel.getNotaFiscalServico());
			
			notaFiscalViewModel.getNotaFiscalServico().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			
			// The note is persisted here. Any exception thrown after this point is still reported
			// as a save error even though the note has already been stored.
			notaFiscalViewModel.salvar();

			NotifierHelper.notifySuccess("Salvo com sucesso","A nota fiscal foi salva com sucesso!");
			
			// When transmitAoSalvarNFS is enabled, the saved note is fetched again by its id and
			// sent in a one-element list to enviarLoteRpsAll.
			boolean transmitirAoSalvarNFS = PreferenciaHelper.getPreferenciaEmpresaLogada().getTransmitirAoSalvarNFS();
			if(transmitirAoSalvarNFS) {
				notaFiscalViewModel.enviarLoteRpsAll(Arrays.asList(new NotaFiscalServico[]{notaFiscalViewModel.find(notaFiscalViewModel.getNotaFiscalServico().getId())}));
			}
			
			// After the save, the remaining steps run in this order: the linked service order,
			// then the voucher notes, and finally the editor closes.
			reabrirOrdemServico(notaFiscalViewModel.getNotaFiscalServico());
			
			atualizarObservacaoVale();
			
			closeThisEditor();
		} catch (ValidationException ex) {
			// Validation failures show only their message in a dialog. Any other exception is
			// logged and shown with its stack trace.
			showValidationDialog(ex.getMessage());
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	/**
	 * For every payment made with a voucher (VALE), asks a new MovimentacaoCreditoEntradaViewModel
	 * to update that voucher's observation with this note. Payments of other types are ignored.
	 */
	private void atualizarObservacaoVale() {
		Collection<FormaPagamentoNFS> formasPagamentos = notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos();
		for (FormaPagamentoNFS forma : formasPagamentos) {
			if(forma.getForma().equals(FormaPagamentoEnum.VALE)){
				MovimentacaoCreditoEntradaViewModel movimentacaoViewModel = new MovimentacaoCreditoEntradaViewModel();
				movimentacaoViewModel.atualizarObservacaoVale(notaFiscalViewModel.getNotaFiscalServico(),forma.getVale());
			}
		}
	}

	/**
	 * The question depends on whether the note already has an id. Only a NO answer returns NO.
	 * Every other answer, including YES after salvarRegistro has run, returns CANCEL, so a
	 * successful save closes the editor through closeThisEditor rather than through this result.
	 */
	@Override
	public int promptToSaveOnClose() {
		String questao = "A nota fiscal não foi salva! Deseja salvar esta nota antes de fechar?"; 
		if(notaFiscalViewModel.getNotaFiscalServico().getId() != null)
			questao = "A nota fiscal foi alterada. Deseja salvar?"; 

		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		// Answer YES_ID triggers the save and answer NO_ID discards the changes, following the codes
		// MessageHelper returns.
		if(ret == IDialogConstants.YES_ID)
			salvarRegistro();

		if(ret == IDialogConstants.NO_ID) {
			// Before returning NO, unsaved entity changes are discarded so that the closed editor
			// leaves nothing pending in the persistence context.
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}
		
		return ISaveablePart2.CANCEL;
	}

	/**
	 * The delete action is hidden, because init calls setShowExcluir(false), so this override is
	 * never reached from the editor's buttons.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		
	}


	/**
	 * Builds the whole form from top to bottom: header, issuer, taker, tabs, totals, payments,
	 * employee and toolbar buttons. It then prepares the single item when needed and makes the
	 * first binding. It relies on init having already loaded the invoice, because several widgets
	 * read its values while they are built.
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {

		setTitulo("Nota Fiscal de Serviço (NFS-e)");
		setImagem(ResourceManager.getPluginImage("nfse/nfseLogo32.png"));

		compositeTop.setLayout(new GridLayout(1, false));
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(compositeTop);

		final Section sctnCabealho = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCabealho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCabealho);
		sctnCabealho.setText("Cabeçalho NFS-e");

		final Composite compositeCabecalho = new Composite(sctnCabealho, SWT.NONE);
		formToolkit.adapt(compositeCabecalho);
		formToolkit.paintBordersFor(compositeCabecalho);
		sctnCabealho.setClient(compositeCabecalho);
		// Six fixed label-and-field pairs fill twelve of the fourteen columns. The optional
		// GOVERNA pair, two spacer labels and the optional DSF pair fill the remaining cells and
		// wrap onto the next row.
		compositeCabecalho.setLayout(new GridLayout(14, false));

		final Label lblLote = new Label(compositeCabecalho, SWT.NONE);
		lblLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLote, true, true);
		lblLote.setText("Lote");

		// The batch, series and RPS number fields are all created disabled. Their values come only
		// from the bindings.
		txtNrLote = new NumberTextField(compositeCabecalho, SWT.BORDER);
		txtNrLote.setEnabled(false);
		final GridData gdTxtNrLote = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNrLote.widthHint = 30;
		txtNrLote.setLayoutData(gdTxtNrLote);
		formToolkit.adapt(txtNrLote, true, true);

		final Label lblSrie = new Label(compositeCabecalho, SWT.NONE);
		lblSrie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSrie, true, true);
		lblSrie.setText("Série");

		txtSerie = new NumberTextField(compositeCabecalho, SWT.BORDER);
		final GridData gdTxtSerie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtSerie.widthHint = 30;
		txtSerie.setLayoutData(gdTxtSerie);
		formToolkit.adapt(txtSerie, true, true);
		txtSerie.setEnabled(false);

		final Label lblNmero = new Label(compositeCabecalho, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmero, true, true);
		lblNmero.setText("Número RPS");

		txtNumeroNFSe = new NumberTextField(compositeCabecalho, SWT.BORDER);
		txtNumeroNFSe.setEnabled(false);
		final GridData gdTxtNumeroMDFe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroMDFe.widthHint = 40;
		txtNumeroNFSe.setLayoutData(gdTxtNumeroMDFe);
		formToolkit.adapt(txtNumeroNFSe, true, true);

		final Label lblDataEHora = new Label(compositeCabecalho, SWT.NONE);
		lblDataEHora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataEHora, true, true);
		lblDataEHora.setText("Data e Hora Emissão");

		// The formatter limits input to the date-time pattern. Only the inner text control is kept
		// and bound, and the binding converts with the same pattern.
		final FormattedText formattedTxtEmissao = new FormattedText(compositeCabecalho, SWT.BORDER);
		formattedTxtEmissao.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataHoraSaida = formattedTxtEmissao.getControl();
		txtDataHoraSaida.setEnabled(false);
		final GridData gdTxtDataHoraSaida = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataHoraSaida.widthHint = 115;
		txtDataHoraSaida.setLayoutData(gdTxtDataHoraSaida);

		final Label lblTipoTributao = new Label(compositeCabecalho, SWT.NONE);
		lblTipoTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoTributao, true, true);
		lblTipoTributao.setText("Tipo tributação");

		// The combo lists all TipoTributacaoEnum values by their description. Its enabled state is
		// later bound to notaLiberadaEdicao.
		cvTipotributacao = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		comboTipoTributacao = cvTipotributacao.getCombo();
		final GridData gdTomboTipoTributacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		cvTipotributacao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipotributacao.setInput(TipoTributacaoEnum.values());
		cvTipotributacao.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoTributacaoEnum) element).getDescricao();
			}
		});
		gdTomboTipoTributacao.widthHint = 150;
		comboTipoTributacao.setLayoutData(gdTomboTipoTributacao);
		formToolkit.paintBordersFor(comboTipoTributacao);

		final Label lblStatus = new Label(compositeCabecalho, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		// Lists all RPS statuses by description. It is disabled here and stays read-only.
		cvStatus = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		final Combo comboStatus = cvStatus.getCombo();
		comboStatus.setEnabled(false);
		final GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setInput(StatusNFSeRpsEnum.values());
		cvStatus.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((StatusNFSeRpsEnum) element).getDescricao();
			}
		});
		gdComboStatus.widthHint = 80;
		comboStatus.setLayoutData(gdComboStatus);
		formToolkit.paintBordersFor(comboStatus);

		// The verification code field exists only for the GOVERNA standard and accepts up to 15
		// characters. Under any other standard, txtCodigoVerificacao remains null.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.GOVERNA)) {

			final Label lblCodiVerificacao = new Label(compositeCabecalho, SWT.NONE);
			lblCodiVerificacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblCodiVerificacao, true, true);
			lblCodiVerificacao.setText("Código de Verificação");

			txtCodigoVerificacao = new Text(compositeCabecalho, SWT.BORDER);
			txtCodigoVerificacao.setEnabled(true);
			txtCodigoVerificacao.setTextLimit(15);
			final GridData gdTxtCodigoVerificacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdTxtCodigoVerificacao.widthHint = 120;
			txtCodigoVerificacao.setLayoutData(gdTxtCodigoVerificacao);
			formToolkit.adapt(txtCodigoVerificacao, true, true);
		}

		// Two empty labels used as grid fillers in the header row.
		new Label(compositeCabecalho, SWT.NONE);
		new Label(compositeCabecalho, SWT.NONE);

		// The operation combo exists only for DSF. The first entry is selected and the model is
		// set to SEM_DEDUCAO. When the binding is made later, it pushes the model value into the
		// combo.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.DSF)) {
			final Label lblOperao = new Label(compositeCabecalho, SWT.NONE);
			lblOperao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblOperao, true, true);
			lblOperao.setText("Operação");

			cvOperacao = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
			final Combo comboOperacao = cvOperacao.getCombo();
			comboOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			cvOperacao.setContentProvider(ArrayContentProvider.getInstance());
			cvOperacao.setInput(OperacaoEnum.values());
			cvOperacao.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((OperacaoEnum) element).getDescricao();
				}
			});

			formToolkit.paintBordersFor(comboOperacao);

			comboOperacao.select(0);
			notaFiscalViewModel.getNotaFiscalServico().setTipoOperacaoDSF(OperacaoEnum.SEM_DEDUCAO);
		}

		// The issuer section can be collapsed (TWISTIE). All its fields are disabled and show the
		// prestador's data.
		final Section sctnEmitente = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnEmitente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnEmitente);
		sctnEmitente.setText("Emitente");

		final Composite compositeEmitente = new Composite(sctnEmitente, SWT.NONE);
		formToolkit.adapt(compositeEmitente);
		formToolkit.paintBordersFor(compositeEmitente);
		sctnEmitente.setClient(compositeEmitente);
		// Six columns, which hold three label-and-field pairs per row.
		compositeEmitente.setLayout(new GridLayout(6, false));

		final Label lblNomerazoSocial = new Label(compositeEmitente, SWT.NONE);
		lblNomerazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomerazoSocial, true, true);
		lblNomerazoSocial.setText("Nome/Razão Social");

		txtRazaoSocialEmpresa = new Text(compositeEmitente, SWT.BORDER);
		txtRazaoSocialEmpresa.setEnabled(false);
		txtRazaoSocialEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRazaoSocialEmpresa, true, true);

		final Label lblCnpj = new Label(compositeEmitente, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setText("CNPJ");

		txtCnpj = new Text(compositeEmitente, SWT.BORDER);
		txtCnpj.setEnabled(false);
		final GridData gdTxtCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpj.widthHint = 200;
		txtCnpj.setLayoutData(gdTxtCnpj);
		formToolkit.adapt(txtCnpj, true, true);

		final Label lblInscrioEstadual = new Label(compositeEmitente, SWT.NONE);
		lblInscrioEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrioEstadual, true, true);
		lblInscrioEstadual.setText("I.E.");

		txtInscricaoEstadual = new Text(compositeEmitente, SWT.BORDER);
		txtInscricaoEstadual.setEnabled(false);
		final GridData gdTxtInscricaoEstadual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadual.widthHint = 200;
		txtInscricaoEstadual.setLayoutData(gdTxtInscricaoEstadual);
		formToolkit.adapt(txtInscricaoEstadual, true, true);

		final Label lblEndereo = new Label(compositeEmitente, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeEmitente, SWT.BORDER);
		txtEndereco.setEnabled(false);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEndereco, true, true);

		final Label lblBairro = new Label(compositeEmitente, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeEmitente, SWT.BORDER);
		txtBairro.setEnabled(false);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBairro, true, true);

		final Label lblCep = new Label(compositeEmitente, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("CEP");

		txtCep = new Text(compositeEmitente, SWT.BORDER);
		txtCep.setEnabled(false);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCep, true, true);

		final Label lblCidade = new Label(compositeEmitente, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Cidade");

		txtCidade = new Text(compositeEmitente, SWT.BORDER);
		txtCidade.setEnabled(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCidade, true, true);
		txtCidade.setEnabled(false);

		final Label lblUfEmpresa = new Label(compositeEmitente, SWT.NONE);
		lblUfEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUfEmpresa, true, true);
		lblUfEmpresa.setText("UF");

		txtUFEnderecoEmpresa = new Text(compositeEmitente, SWT.BORDER);
		txtUFEnderecoEmpresa.setEnabled(false);
		final GridData gdTxtUFEnderecoEmpresa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdTxtUFEnderecoEmpresa.widthHint = 79;
		txtUFEnderecoEmpresa.setLayoutData(gdTxtUFEnderecoEmpresa);

		// Seven columns instead of six, because the observation button sits right after the taker
		// name.
		final Section sctnTomador = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTomador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTomador);
		sctnTomador.setText("Tomador");

		final Composite compositeTomador = new Composite(sctnTomador, SWT.NONE);
		formToolkit.adapt(compositeTomador);
		formToolkit.paintBordersFor(compositeTomador);
		sctnTomador.setClient(compositeTomador);
		compositeTomador.setLayout(new GridLayout(7, false));

		final Label lblNomerazoSocialTomador = new Label(compositeTomador, SWT.NONE);
		lblNomerazoSocialTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomerazoSocialTomador, true, true);
		lblNomerazoSocialTomador.setText("Nome/Razão Social");

		txtRazaoSocialEmpresaTomador = new Text(compositeTomador, SWT.BORDER);
		txtRazaoSocialEmpresaTomador.setEnabled(false);
		txtRazaoSocialEmpresaTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRazaoSocialEmpresaTomador, true, true);

		// Disabled until a taker is assigned in adicionarTomadorNotaFiscal.
		// openObservacaoClienteDialog does nothing when there is no taker.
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

		final Label lblCnpjTomador = new Label(compositeTomador, SWT.NONE);
		lblCnpjTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpjTomador, true, true);
		lblCnpjTomador.setText("CNPJ");

		txtCnpjTomador = new Text(compositeTomador, SWT.BORDER);
		txtCnpjTomador.setEnabled(false);
		final GridData gdTxtCnpjTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpjTomador.widthHint = 200;
		txtCnpjTomador.setLayoutData(gdTxtCnpjTomador);
		formToolkit.adapt(txtCnpjTomador, true, true);

		final Label lblInscrioEstadualTomador = new Label(compositeTomador, SWT.NONE);
		lblInscrioEstadualTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrioEstadualTomador, true, true);
		lblInscrioEstadualTomador.setText("I.E.");

		txtInscricaoEstadualTomador = new Text(compositeTomador, SWT.BORDER);
		txtInscricaoEstadualTomador.setEnabled(false);
		final GridData gdTxtInscricaoEstadualTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadualTomador.widthHint = 200;
		txtInscricaoEstadualTomador.setLayoutData(gdTxtInscricaoEstadualTomador);
		formToolkit.adapt(txtInscricaoEstadualTomador, true, true);

		final Label lblEndereoTomador = new Label(compositeTomador, SWT.NONE);
		lblEndereoTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereoTomador, true, true);
		lblEndereoTomador.setText("Endereço");

		txtEnderecoTomador = new Text(compositeTomador, SWT.BORDER);
		txtEnderecoTomador.setEnabled(false);
		txtEnderecoTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtEnderecoTomador, true, true);

		final Label lblBairroTomador = new Label(compositeTomador, SWT.NONE);
		lblBairroTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairroTomador, true, true);
		lblBairroTomador.setText("Bairro");

		txtBairroTomador = new Text(compositeTomador, SWT.BORDER);
		txtBairroTomador.setEnabled(false);
		final GridData gdTxtBairroTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBairroTomador.widthHint = 200;
		txtBairroTomador.setLayoutData(gdTxtBairroTomador);
		formToolkit.adapt(txtBairroTomador, true, true);

		final Label lblCepTomador = new Label(compositeTomador, SWT.NONE);
		lblCepTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCepTomador, true, true);
		lblCepTomador.setText("CEP");

		txtCepTomador = new Text(compositeTomador, SWT.BORDER);
		txtCepTomador.setEnabled(false);
		txtCepTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCepTomador, true, true);

		final Label lblCidadeTomador = new Label(compositeTomador, SWT.NONE);
		lblCidadeTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidadeTomador, true, true);
		lblCidadeTomador.setText("Cidade");

		txtCidadeTomador = new Text(compositeTomador, SWT.BORDER);
		txtCidadeTomador.setEnabled(false);
		txtCidadeTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtCidadeTomador, true, true);
		txtCidadeTomador.setEnabled(false);

		final Label lblUfTomador = new Label(compositeTomador, SWT.NONE);
		lblUfTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUfTomador, true, true);
		lblUfTomador.setText("UF");

		txtUFEnderecoEmpresaTomador = new Text(compositeTomador, SWT.BORDER);
		txtUFEnderecoEmpresaTomador.setEnabled(false);
		final GridData gdTxtUFEnderecoEmpresaTomador = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdTxtUFEnderecoEmpresaTomador.widthHint = 80;
		txtUFEnderecoEmpresaTomador.setLayoutData(gdTxtUFEnderecoEmpresaTomador);

		// The tab folder holds the Serviços tab, the Impostos tab and, for one municipality only,
		// the Informações adicionais tab.
		final TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		final TabItem tbtmServios = new TabItem(tabFolder, SWT.NONE);
		tbtmServios.setImage(ResourceManager.getPluginImage("funcoes/set3-16.png"));
		tbtmServios.setText("Serviços");

		final Composite compositeServico = new Composite(tabFolder, SWT.NONE);
		tbtmServios.setControl(compositeServico);
		formToolkit.paintBordersFor(compositeServico);
		compositeServico.setLayout(new GridLayout(1, false));

		final Section sctnServicos = formToolkit.createSection(compositeServico, Section.TITLE_BAR);
		sctnServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnServicos);
		sctnServicos.setText("Serviços");

		compositeServicos_1 = new Composite(sctnServicos, SWT.NONE);
		formToolkit.adapt(compositeServicos_1);
		formToolkit.paintBordersFor(compositeServicos_1);
		sctnServicos.setClient(compositeServicos_1);
		compositeServicos_1.setLayout(new GridLayout(8, false));

		// The preference decides which widget set is built. The same flag is read again at the end
		// of this method, in initDataBinding and in initDataBindingEnableDisable, and it has to
		// give the same answer each time, because the widgets of the other mode are null.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
			createTableServicos(compositeServicos_1);
		} else {
			createServicoUnitario(compositeServicos_1);
		}
		final TabItem tbtmImpostos = new TabItem(tabFolder, SWT.NONE);
		tbtmImpostos.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbtmImpostos.setText("Impostos");

		final Composite compositeImposto = new Composite(tabFolder, SWT.NONE);
		tbtmImpostos.setControl(compositeImposto);
		formToolkit.paintBordersFor(compositeImposto);
		compositeImposto.setLayout(new GridLayout(3, false));

		// The checkbox in this section's title turns all withheld taxes on or off. It is created
		// further down, after the tax sub-sections.
		final Section sctnImpostosRetido = formToolkit.createSection(compositeImposto, Section.LEFT_TEXT_CLIENT_ALIGNMENT | Section.TITLE_BAR);
		sctnImpostosRetido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnImpostosRetido);
		sctnImpostosRetido.setText("Impostos retidos");

		final Composite compositeImpostoRetido = new Composite(sctnImpostosRetido, SWT.NONE);
		formToolkit.adapt(compositeImpostoRetido);
		formToolkit.paintBordersFor(compositeImpostoRetido);
		sctnImpostosRetido.setClient(compositeImpostoRetido);
		compositeImpostoRetido.setLayout(new GridLayout(3, false));

		final Section sctnCofins = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnCofins.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCofins);
		sctnCofins.setText("COFINS");

		final Composite compositeCofins = new Composite(sctnCofins, SWT.NONE);
		formToolkit.adapt(compositeCofins);
		formToolkit.paintBordersFor(compositeCofins);
		sctnCofins.setClient(compositeCofins);
		compositeCofins.setLayout(new GridLayout(4, false));

		final Label lblAlquotaCofins = new Label(compositeCofins, SWT.NONE);
		formToolkit.adapt(lblAlquotaCofins, true, true);
		lblAlquotaCofins.setText("Alíquota");

		// When the COFINS rate field loses focus, the amount is recomputed. The rate is read from
		// the model, which the SWT.Modify binding has already updated from the typed text, and the
		// amount comes from getCalcularValorImpostoNota using the note's valorTotalRps.
		txtAliquotaCofins = new MoneyTextField(compositeCofins, SWT.BORDER);
		txtAliquotaCofins.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorCofins = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaCofinsRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorCofinsRetido(valorCofins);
				updateDataBind();
			}
		});
		txtAliquotaCofins.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaCofins, true, true);

		final Label lblValorCofins = new Label(compositeCofins, SWT.NONE);
		formToolkit.adapt(lblValorCofins, true, true);
		lblValorCofins.setText("Valor");

		// Works in the opposite direction: after the amount is typed, the rate is derived from
		// that amount and valorTotalRps, and the bindings are rebuilt to show it.
		txtValorCofins = new MoneyTextField(compositeCofins, SWT.BORDER);
		txtValorCofins.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaCofins = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorCofinsRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaCofinsRetido(aliquotaCofins);
				updateDataBind();
			}
		});
		txtValorCofins.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorCofins, true, true);

		// The INSS sub-section has the same pair of handlers as COFINS, each reading the bound
		// model value and recomputing the other field from valorTotalRps.
		final Section sctnInss = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnInss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnInss);
		sctnInss.setText("INSS");

		final Composite compositeInss = new Composite(sctnInss, SWT.NONE);
		formToolkit.adapt(compositeInss);
		formToolkit.paintBordersFor(compositeInss);
		sctnInss.setClient(compositeInss);
		compositeInss.setLayout(new GridLayout(4, false));

		final Label lblAlquotaInss = new Label(compositeInss, SWT.NONE);
		lblAlquotaInss.setText("Alíquota");
		formToolkit.adapt(lblAlquotaInss, true, true);

		txtAliquotaInss = new MoneyTextField(compositeInss, SWT.BORDER);
		txtAliquotaInss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorInss = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaInssRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorInssRetido(valorInss);
				updateDataBind();
			}
		});
		txtAliquotaInss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaInss, true, true);

		final Label lblValorInss = new Label(compositeInss, SWT.NONE);
		lblValorInss.setText("Valor");
		formToolkit.adapt(lblValorInss, true, true);

		txtValorInss = new MoneyTextField(compositeInss, SWT.BORDER);
		txtValorInss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaInss = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorInssRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaInssRetido(aliquotaInss);
				updateDataBind();
			}
		});
		txtValorInss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorInss, true, true);

		// The CSLL sub-section follows the same rate and amount pattern as COFINS and INSS.
		final Section sctnCsll = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnCsll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCsll);
		sctnCsll.setText("CSLL");

		final Composite compositeCsll = new Composite(sctnCsll, SWT.NONE);
		formToolkit.adapt(compositeCsll);
		formToolkit.paintBordersFor(compositeCsll);
		sctnCsll.setClient(compositeCsll);
		compositeCsll.setLayout(new GridLayout(4, false));

		final Label lblAlquotaCsll = new Label(compositeCsll, SWT.NONE);
		lblAlquotaCsll.setText("Alíquota");
		formToolkit.adapt(lblAlquotaCsll, true, true);

		txtAliquotaCsll = new MoneyTextField(compositeCsll, SWT.BORDER);
		txtAliquotaCsll.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorCsll = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaCsllRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorCsllRetido(valorCsll);
				updateDataBind();
			}
		});
		txtAliquotaCsll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaCsll, true, true);

		final Label lblValorCsll = new Label(compositeCsll, SWT.NONE);
		lblValorCsll.setText("Valor");
		formToolkit.adapt(lblValorCsll, true, true);

		txtValorCsll = new MoneyTextField(compositeCsll, SWT.BORDER);
		txtValorCsll.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaCsll = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorCsllRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaCsllRetido(aliquotaCsll);
				updateDataBind();
			}
		});
		txtValorCsll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorCsll, true, true);

		// The PIS sub-section follows the same rate and amount pattern.
		final Section sctnPis = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnPis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPis);
		sctnPis.setText("PIS");

		final Composite compositePis = new Composite(sctnPis, SWT.NONE);
		formToolkit.adapt(compositePis);
		formToolkit.paintBordersFor(compositePis);
		sctnPis.setClient(compositePis);
		compositePis.setLayout(new GridLayout(4, false));

		final Label lblAlquotaPis = new Label(compositePis, SWT.NONE);
		lblAlquotaPis.setText("Alíquota");
		formToolkit.adapt(lblAlquotaPis, true, true);

		txtAliquotaPis = new MoneyTextField(compositePis, SWT.BORDER);
		txtAliquotaPis.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorPis = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaPisRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorPisRetido(valorPis);
				updateDataBind();
			}
		});
		txtAliquotaPis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaPis, true, true);

		final Label lblValorPis = new Label(compositePis, SWT.NONE);
		lblValorPis.setText("Valor");
		formToolkit.adapt(lblValorPis, true, true);

		txtValorPis = new MoneyTextField(compositePis, SWT.BORDER);
		txtValorPis.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaPis = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorPisRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaPisRetido(aliquotaPis);
				updateDataBind();
			}
		});
		txtValorPis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorPis, true, true);

		// The IRPF sub-section follows the same rate and amount pattern.
		final Section sctnIrpf = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnIrpf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnIrpf);
		sctnIrpf.setText("IRPF");

		final Composite compositeIrpf = new Composite(sctnIrpf, SWT.NONE);
		formToolkit.adapt(compositeIrpf);
		formToolkit.paintBordersFor(compositeIrpf);
		sctnIrpf.setClient(compositeIrpf);
		compositeIrpf.setLayout(new GridLayout(4, false));

		final Label lblAlquotaIrpf = new Label(compositeIrpf, SWT.NONE);
		lblAlquotaIrpf.setText("Alíquota");
		formToolkit.adapt(lblAlquotaIrpf, true, true);

		txtAliquotaIrpf = new MoneyTextField(compositeIrpf, SWT.BORDER);
		txtAliquotaIrpf.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorIrpf = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaIrpfRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorIrpfRetido(valorIrpf);
				updateDataBind();
			}
		});
		txtAliquotaIrpf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaIrpf, true, true);

		final Label lblValorIrpf = new Label(compositeIrpf, SWT.NONE);
		lblValorIrpf.setText("Valor");
		formToolkit.adapt(lblValorIrpf, true, true);

		txtValorIrpf = new MoneyTextField(compositeIrpf, SWT.BORDER);
		txtValorIrpf.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaIrpf = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorIrpfRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIrpfRetido(aliquotaIrpf);
				updateDataBind();
			}
		});
		txtValorIrpf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorIrpf, true, true);

		// Unlike the other taxes, ISS retido has its own checkbox in the title. Its amount is
		// computed from valorLiquidoRps in calcularIssRetido rather than from valorTotalRps.
		final Section sctnIss = formToolkit.createSection(compositeImpostoRetido, Section.LEFT_TEXT_CLIENT_ALIGNMENT | Section.TITLE_BAR);
		sctnIss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnIss);
		sctnIss.setText("ISS retido");

		btnIssRetido = new Button(sctnIss, SWT.CHECK | SWT.CENTER);
		btnIssRetido.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The note total is captured as the net value before anything else, so that the
				// ISS computed below starts from the current total.
				resetarValorLiquido();

				// The first time the box is ticked, the tax type is forced to
				// SUSPENSO_DECISAO_JUDICIAL. After that, isAlteradoTipoTributacao stops this from
				// happening again.
				if (btnIssRetido.getSelection() && !isAlteradoTipoTributacao) {
					notaFiscalViewModel.getNotaFiscalServico()
							.setTipoTributacao(TipoTributacaoEnum.SUSPENSO_DECISAO_JUDICIAL);
					comboTipoTributacao.getItem(0);
					isAlteradoTipoTributacao = true;
				}

				// The order matters here. issRetido is stored first, because iniciarParametros
				// reads it to choose between the parameter rate and zero, and calcularIssRetido
				// reads it to compute the amount or clear both fields.
				notaFiscalViewModel.getNotaFiscalServico().setIssRetido(btnIssRetido.getSelection());
				txtAliquotaIss.setEnabled(btnIssRetido.getSelection());
				iniciarParametros();
				calcularIssRetido();
				updateDataBind();
			}
		});
		btnIssRetido.setToolTipText("Habilita/Desabilita ISS retido da NFS-e");
		btnIssRetido.setImage(ResourceManager.getPluginImage("ajuda/ajuda16.png"));
		btnIssRetido.setAlignment(SWT.LEFT);
		formToolkit.adapt(btnIssRetido, true, true);
		sctnIss.setTextClient(btnIssRetido);
		// Starts unticked. The binding made in updateDataBind then sets the box from the model's
		// issRetido.
		btnIssRetido.setSelection(false);

		final Composite compositeIss = new Composite(sctnIss, SWT.NONE);
		formToolkit.adapt(compositeIss);
		formToolkit.paintBordersFor(compositeIss);
		sctnIss.setClient(compositeIss);
		compositeIss.setLayout(new GridLayout(4, false));

		final Label lblAliquotaIss = new Label(compositeIss, SWT.NONE);
		lblAliquotaIss.setText("Alíquota");
		formToolkit.adapt(lblAliquotaIss, true, true);

		// Enabled only when the loaded note already has ISS retido. The checkbox handler changes
		// this later.
		txtAliquotaIss = new MoneyTextField(compositeIss, SWT.BORDER);
		txtAliquotaIss.setEnabled(notaFiscalViewModel.getNotaFiscalServico().isIssRetido());
		txtAliquotaIss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				// This handler parses the field's text directly instead of relying on the binding.
				// An unparsable value becomes zero through parseBigDecimal, and the ISS amount and
				// note total are then recomputed.
				resetarValorLiquido();
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido(parseBigDecimal(txtAliquotaIss.getText()));
				calcularIssRetido();
				notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
				updateDataBind();
			}
		});
		txtAliquotaIss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaIss, true, true);

		final Label lblValorIss = new Label(compositeIss, SWT.NONE);
		lblValorIss.setText("Valor");
		formToolkit.adapt(lblValorIss, true, true);

		// Created disabled and left out of the enable bindings, so the ISS amount normally shows
		// only what calcularIssRetido computed.
		txtValorIss = new MoneyTextField(compositeIss, SWT.BORDER);
		txtValorIss.setEnabled(false);
		txtValorIss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaIss = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorIssRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido(aliquotaIss);
				updateDataBind();
			}
		});
		txtValorIss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorIss, true, true);

		// Turning the box on loads all five withheld rates from the tax parameters, and turning it
		// off sets the rates and amounts to zero. recalcularImpostosRetidos then derives the
		// amounts and rebuilds the bindings.
		btnImpostosRetidos = new Button(sctnImpostosRetido, SWT.CHECK);
		btnImpostosRetidos.setImage(ResourceManager.getPluginImage("ajuda/ajuda16.png"));
		btnImpostosRetidos.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				notaFiscalViewModel.getNotaFiscalServico().setImpostosRetido(btnImpostosRetidos.getSelection());
				setAliquotasImpostosRetidos();
				recalcularImpostosRetidos();
			}
		});
		formToolkit.adapt(btnImpostosRetidos, true, true);
		sctnImpostosRetido.setTextClient(btnImpostosRetidos);
		btnImpostosRetidos.setToolTipText("Habilita/Desabilita campos dos impostos retidos");

		// These two checkboxes have no handlers. initDataBinding binds them directly to
		// incentivadorCultural and incentivoFiscal.
		btnIncentivadorCultural = new Button(compositeImpostoRetido, SWT.CHECK);
		formToolkit.adapt(btnIncentivadorCultural, true, true);
		btnIncentivadorCultural.setText("Incentivador cultural");

		btnIncentivoFiscal = new Button(compositeImpostoRetido, SWT.CHECK);
		formToolkit.adapt(btnIncentivoFiscal, true, true);
		btnIncentivoFiscal.setText("Incentivo fiscal");
		
		new Label(compositeImpostoRetido, SWT.NONE);

		// The ISS liability combo (exigibilidade) is shown only for these four standards. When it
		// is absent, cvExigibilidadeIss stays null and its binding is skipped.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.GOVBR20)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.MARINGA)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.MAISISS)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.WEBISS)) {

			final Label lblExigibilidadeIss = new Label(compositeImposto, SWT.NONE);
			lblExigibilidadeIss.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblExigibilidadeIss, true, true);
			lblExigibilidadeIss.setText("Exigibilidade ISS");

			cvExigibilidadeIss = new ComboViewer(compositeImposto, SWT.READ_ONLY);
			final Combo comboExigibilidadeIss = cvExigibilidadeIss.getCombo();
			comboExigibilidadeIss.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

			cvExigibilidadeIss.setContentProvider(ArrayContentProvider.getInstance());
			cvExigibilidadeIss.setInput(ExigibilidadeISSEnum.values());
			cvExigibilidadeIss.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((ExigibilidadeISSEnum) element).getDescricao();
				}
			});

			formToolkit.paintBordersFor(comboExigibilidadeIss);

			// The first entry is selected and the model is set to EXIGIVEL. Because the binding
			// copies the model value into the combo when it is made, the model's value decides
			// what is shown.
			comboExigibilidadeIss.select(0);
			notaFiscalViewModel.getNotaFiscalServico().setExigibilidadeIss(ExigibilidadeISSEnum.EXIGIVEL);
		}

		final Section sctnDescrioImposto = formToolkit.createSection(compositeImposto, Section.TITLE_BAR);

		// Under GOVBR20, the tax description section spans one row instead of two, leaving room
		// for the liability combo.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.GOVBR20)) {
			sctnDescrioImposto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		} else {
			sctnDescrioImposto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2));
		}

		formToolkit.paintBordersFor(sctnDescrioImposto);
		sctnDescrioImposto.setText("Descrição Imposto");

		final Composite composite = new Composite(sctnDescrioImposto, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnDescrioImposto.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		txtDescricaoImposto = new Text(composite, SWT.BORDER | SWT.WRAP);
		final GridData gdTxtDescricaoImposto = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtDescricaoImposto.minimumWidth = 160;
		txtDescricaoImposto.setLayoutData(gdTxtDescricaoImposto);
		formToolkit.adapt(txtDescricaoImposto, true, true);
		
		
		// Three empty labels that fill the remaining grid cells of the taxes tab.
		new Label(compositeImposto, SWT.NONE);
		new Label(compositeImposto, SWT.NONE);
		new Label(compositeImposto, SWT.NONE);

		// The extra information tab appears only for Ribeirão Preto in São Paulo state. The name
		// is compared ignoring case.
		if (EmpresaHelper.getParametrosEmpresaLogada() != null
				&& EmpresaHelper.getEstadoEmpresaLogada().isSaoPaulo()
				&& EmpresaHelper.getParametrosEmpresaLogada().getEmpresa().getMunicipio().getNome()
				.equalsIgnoreCase("Ribeirão Preto")) {

			final TabItem tbtmInformAdicionais = new TabItem(tabFolder, SWT.NONE);
			tbtmInformAdicionais.setImage(ResourceManager.getPluginImage("funcoes/comment16.png"));
			tbtmInformAdicionais.setText("Informações adicionais");

			final Composite compositeInfAdicionais = new Composite(tabFolder, SWT.NONE);
			tbtmInformAdicionais.setControl(compositeInfAdicionais);
			formToolkit.paintBordersFor(compositeInfAdicionais);
			compositeInfAdicionais.setLayout(new GridLayout(1, false));

			final Section sctnInfAdicionais = formToolkit.createSection(compositeInfAdicionais, Section.TITLE_BAR);
			sctnInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.paintBordersFor(sctnInfAdicionais);
			sctnInfAdicionais.setText("Informações adicionais");

			final Composite compositeInfAdicional = formToolkit.createComposite(sctnInfAdicionais, SWT.NONE);
			formToolkit.paintBordersFor(compositeInfAdicional);
			sctnInfAdicionais.setClient(compositeInfAdicional);
			compositeInfAdicional.setLayout(new GridLayout(1, false));

			txtInformacaoAdicional = new Text(compositeInfAdicional, SWT.BORDER | SWT.WRAP);
			txtInformacaoAdicional.setTextLimit(255);
			txtInformacaoAdicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.adapt(txtInformacaoAdicional, true, true);
		}

		// The bottom strip has seven columns: net total, ISS total, change, amount paid, payments
		// (two columns) and the logo.
		final Composite compositeTotal = new Composite(compositeTop, SWT.NONE);
		compositeTotal.setLayout(new GridLayout(7, false));
		compositeTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(compositeTotal);
		formToolkit.paintBordersFor(compositeTotal);

		final Section sctnTotalNFSe = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTotalNFSe.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalNFSe);
		sctnTotalNFSe.setText("TOTAL LÍQUIDO NFS-E");

		final Composite compositeTotalNFSe = formToolkit.createComposite(sctnTotalNFSe, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalNFSe);
		sctnTotalNFSe.setClient(compositeTotalNFSe);
		compositeTotalNFSe.setLayout(new GridLayout(1, false));

		lblTotalNFSe = new Label(compositeTotalNFSe, SWT.NONE);
		final GridData gdLblTotalNFSe = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblTotalNFSe.widthHint = 140;
		lblTotalNFSe.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		// The second setFont replaces the Tahoma 12 bold font with SWTResourceManager's bold
		// variant of that same font.
		lblTotalNFSe.setFont(SWTResourceManager.getBoldFont(lblTotalNFSe.getFont()));
		lblTotalNFSe.setLayoutData(gdLblTotalNFSe);
		formToolkit.adapt(lblTotalNFSe, true, true);

		final Section sctnTotalIss = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTotalIss.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		sctnTotalIss.setText("TOTAL ISS");
		formToolkit.paintBordersFor(sctnTotalIss);

		final Composite compositeTotalISS = new Composite(sctnTotalIss, SWT.NONE);
		formToolkit.adapt(compositeTotalISS);
		formToolkit.paintBordersFor(compositeTotalISS);
		sctnTotalIss.setClient(compositeTotalISS);
		compositeTotalISS.setLayout(new GridLayout(1, false));

		lblTotalIss = new Label(compositeTotalISS, SWT.NONE);
		final GridData gdLblTotalIss = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdLblTotalIss.widthHint = 140;
		lblTotalIss.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalIss.setFont(SWTResourceManager.getBoldFont(lblTotalIss.getFont()));
		lblTotalIss.setLayoutData(gdLblTotalIss);
		formToolkit.adapt(lblTotalIss, true, true);

		// The title text and the foreground color are changed later by getNameLabelTroco,
		// depending on the sign of the remaining balance.
		sctnTroco = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTroco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTroco);
		sctnTroco.setText("TROCO");

		final Composite compositeTroco = new Composite(sctnTroco, SWT.NONE);
		formToolkit.adapt(compositeTroco);
		formToolkit.paintBordersFor(compositeTroco);
		sctnTroco.setClient(compositeTroco);
		compositeTroco.setLayout(new GridLayout(1, false));

		lblTroco = new Label(compositeTroco, SWT.NONE);
		final GridData gdLabel = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLabel.widthHint = 140;
		lblTroco.setLayoutData(gdLabel);
		lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTroco, true, true);

		final Section sctnTotalPago = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalPago);
		sctnTotalPago.setText("TOTAL PAGO");

		final Composite compositeTotalPago = new Composite(sctnTotalPago, SWT.NONE);
		formToolkit.adapt(compositeTotalPago);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotalPago.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(1, false));

		lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
		final GridData gdLblTotalPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblTotalPago.widthHint = 140;
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalPago.setLayoutData(gdLblTotalPago);
		formToolkit.adapt(lblTotalPago, true, true);

		final Section sctnPagamento = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnPagamento.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true, 2, 2));
		formToolkit.paintBordersFor(sctnPagamento);
		sctnPagamento.setText("PAGAMENTOS");

		final Composite compositePag = new Composite(sctnPagamento, SWT.NONE);
		formToolkit.adapt(compositePag);
		formToolkit.paintBordersFor(compositePag);
		sctnPagamento.setClient(compositePag);
		compositePag.setLayout(new GridLayout(1, false));

		// This viewer's input, an observable list of the note's formasPagamentos, is set each time
		// initDataBinding runs.
		tvFormaPagamento = new TableViewer(compositePag, SWT.BORDER | SWT.FULL_SELECTION);
		table = tvFormaPagamento.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(table);

		final TableViewerColumn tvcForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		// Shows the abbreviated payment description with " ($)" appended when a foreign currency
		// is set, and an icon chosen by payment type.
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final FormaPagamentoNFS pagamento = (FormaPagamentoNFS) element;
				return new StringBuilder().append(pagamento.getForma().getDescricaoAbreviada())
						.append(pagamento.getMoedaEstrangeira() != null ? " ($)" : "").toString();
			}

			@Override
			public Image getImage(Object element) {
				FormaPagamentoNFS pagamento = (FormaPagamentoNFS) element;
				return FormaPagamentoViewModel.getImageFormaPagamento(pagamento.getForma());
			}
		});
		TableColumn tableColumn = tvcForma.getColumn();
		tableColumn.setWidth(100);

		final TableViewerColumn tvcValorForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcValorForma.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				FormaPagamentoNFS pagamento = (FormaPagamentoNFS) element;
				// The amount is formatted with the default locale's currency format.
				return DecimalFormat.getCurrencyInstance().format(pagamento.getValorPago());
			}
		});
		TableColumn tableColumnForma = tvcValorForma.getColumn();
		tableColumnForma.setWidth(100);

		final Label lblLogo = new Label(compositeTotal, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 2));
		lblLogo.setImage(ImageHelper.getLogoPDV());
		formToolkit.adapt(lblLogo, true, true);

		// Right-clicking the payment table offers "Remover", which applies the same guard as the
		// Remover Pagto button.
		final Menu menuForma = new Menu(table);
		table.setMenu(menuForma);

		final MenuItem mntmRemoverForma = new MenuItem(menuForma, SWT.NONE);
		mntmRemoverForma.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final FormaPagamentoNFS formaPagamento = (FormaPagamentoNFS) SelectionHelper
						.getObject(tvFormaPagamento.getSelection());
				if (formaPagamento == null) {
					return;
				}

				// Removal goes ahead only when the note is open for editing and has at least one
				// payment. Otherwise it does nothing.
				if (!(notaFiscalViewModel.getNotaLiberadaEdicao()
						&& !notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().isEmpty())) {
					return;
				}

				removerFormaPagamentoAtalho(formaPagamento);
			}
		});
		mntmRemoverForma.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverForma.setText("Remover");

		// The employee section spans four grid columns and starts expanded.
		final Section sctnFuncionario = formToolkit.createSection(compositeTotal,
				Section.TWISTIE | Section.TITLE_BAR);
		sctnFuncionario.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnFuncionario);
		sctnFuncionario.setText("Funcionario");
		sctnFuncionario.setExpanded(true);

		final Composite compositeFuncionario = formToolkit.createComposite(sctnFuncionario, SWT.NONE);
		formToolkit.paintBordersFor(compositeFuncionario);
		sctnFuncionario.setClient(compositeFuncionario);
		compositeFuncionario.setLayout(new GridLayout(4, false));

		final Label lblFuncionario = new Label(compositeFuncionario, SWT.NONE);
		lblFuncionario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFuncionario, true, true);
		lblFuncionario.setText("Funcionário");

		txtFuncionario = new Text(compositeFuncionario, SWT.BORDER);
		txtFuncionario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFuncionario, true, true);
		txtFuncionario.setEnabled(false);

		final Button btnSelecionarFuncionario = new Button(compositeFuncionario, SWT.NONE);
		btnSelecionarFuncionario.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// When an employee is chosen, both the model and the text field are set. The next
				// rebind replaces the text with the bound funcionario.nome, which may differ from
				// getCodigoNome.
				final Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null) {
					notaFiscalViewModel.getNotaFiscalServico().setFuncionario(funcionario);
					txtFuncionario.setText(funcionario.getCodigoNome());
				}
			}
		});
		formToolkit.adapt(btnSelecionarFuncionario, true, true);
		btnSelecionarFuncionario.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		final Button btnLimparFuncionario = new Button(compositeFuncionario, SWT.NONE);
		btnLimparFuncionario.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the employee from the model and empties the field.
				notaFiscalViewModel.getNotaFiscalServico().setFuncionario(null);
				txtFuncionario.setText("");
			}
		});
		formToolkit.adapt(btnLimparFuncionario, true, true);
		btnLimparFuncionario.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// Toolbar button with the F8 label. It assigns a taker and then rebuilds the bindings so
		// that the address fields switch source when needed.
		btnCliente = addBotao("Tomador | F8", new Action() {

			@Override
			public void run() {
				adicionarTomadorNotaFiscal();
				updateDataBind();
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		// Opens the payment selection. The totals and bindings are refreshed inside
		// abrirFormaPagamento.
		btnPagamento = addBotao("Pagamento | F7", new Action() {

			@Override
			public void run() {
				abrirFormaPagamento();
			}
		}, "assets/venda/money32.png", true);

		// In multi-item mode, a new item is opened in the item dialog and the withheld ISS is
		// recomputed. In single-item mode, the user picks the service for the one item. A failure
		// to load the tax parameters is logged and notified.
		btnServico = addBotao("Serviço | F5", new Action() {

			@Override
			public void run() {

				try {
					if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
						adicionarItemNota(
								itemNotaViewModel.getNovoItemNotaFiscalServico(notaFiscalViewModel.getNotaFiscalServico()));
						calcularIssRetido();
					} else {
						changeServicoItemUnitario();
					}
					updateDataBind();
				} catch (final ParametrosImpostosNFSeException e) {
					log.error(e);
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao adicionar o serviço", e);
				}
			}
		}, "assets/funcoes/tools-32.png", true);

		// The user picks the payment to remove from a dialog. Cancelling returns null and ends the
		// action.
		btnRemoverPagto = addBotao("Remover Pagto | F4", new Action() {

			@Override
			public void run() {
				final FormaPagamentoNFS formaPagamento = DialogHelper
						.openSelecaoFormaPagamento(notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos());
				if (formaPagamento == null) {
					return;
				}

				// The guard is the same as the context menu's: the note must be editable and must
				// have at least one payment.
				if (!(notaFiscalViewModel.getNotaLiberadaEdicao()
						&& !notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().isEmpty())) {
					return;
				}
				removerFormaPagamentoAtalho(formaPagamento);
			}
		}, "assets/removerFormaPagamento/removerFormaPagamento32.png", true);

		// The remove-service button exists only in multi-item mode. It does nothing when there are
		// no items, or when the selection dialog is cancelled.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
			btnRemoverServico = addBotao("Remover Serviço | F3", new Action() {
				@Override
				public void run() {
					if (notaFiscalViewModel.getNotaFiscalServico().getItensServico().isEmpty()) {
						return;
					}

					final ItemNotaFiscalServico itemServico = (ItemNotaFiscalServico) DialogHelper
							.openItemServicoSelectionDialog(notaFiscalViewModel.getNotaFiscalServico().getItensServico());
					if (itemServico == null) {
						return;
					}
					removerItemNota(itemServico);
				}
			}, "assets/funcoes/cancelar32.png", true);
		}

		// In single-item mode, the one item is chosen before binding. A persisted note uses its
		// first item. A new note reuses its first item if it has one, and otherwise gets a new
		// item with the company's default service.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {

			if (notaFiscalViewModel.getNotaFiscalServico().getId() != null) {
				itemNotaUnitaria = notaFiscalViewModel.getNotaFiscalServico().getItensServico().get(0);
			} else {
				try {
					if (notaFiscalViewModel.getNotaFiscalServico().getItensServico().size() > 0) {
						this.itemNotaUnitaria = notaFiscalViewModel.getNotaFiscalServico().getItensServico().get(0);
					} else {
						itemNotaUnitaria = itemNotaViewModel
								.getNovoItemNotaFiscalServico(notaFiscalViewModel.getNotaFiscalServico());
						itemNotaUnitaria.setServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getServicoPadrao());
						notaFiscalViewModel.getNotaFiscalServico().getItensServico().add(itemNotaUnitaria);

						// A new item takes the first of the company's CNAE codes, when the list is
						// not empty and that entry is not null. The code is stored on the note,
						// not on the item.
						final List<CNAE> cnaes = EmpresaHelper.getParametrosEmpresaLogada().getCnaes();
						if (!cnaes.isEmpty() && cnaes.get(0) != null) {
							notaFiscalViewModel.getNotaFiscalServico().setCodigoCnae(cnaes.get(0).getCodigo());
						}
						// The service's own rate replaces the item's rate only when the service
						// defines one.
						if (itemNotaUnitaria.getServico().getAliquota() != null) {
							itemNotaUnitaria.setAliquota(itemNotaUnitaria.getServico().getAliquota());
						}
					}
				} catch (final ParametrosImpostosNFSeException e1) {
					log.error(e1.getMessage());
				}
			}
			// The deduction checkbox is set from the chosen item before the first binding, which
			// keeps it in step with deducaoIss.
			btnDeducao.setSelection(itemNotaUnitaria.getDeducaoIss());
		}
		// This first binding connects every widget to the loaded note. From here on, screen values
		// are refreshed only by later updateDataBind calls.
		updateDataBind();
	}

	
	/**
	 * Builds the single-service form on an eight-column grid. Some widgets use the parameter as
	 * their parent and others use the compositeServicos_1 field, but addComponents passes that
	 * same composite, so all of them end up in one grid.
	 */
	private void createServicoUnitario(Composite compositeServicos) {
		// Linha descrição
		Label lblDescrio = new Label(compositeServicos, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");
		// Filler cell after the description label.
		new Label(compositeServicos_1, SWT.NONE);
		
		// Seção dedução
		Section sctnItemServicoDeducao = formToolkit.createSection(compositeServicos, Section.TITLE_BAR);
		// The deduction section spans six rows of one column, beside the description and value
		// rows.
		sctnItemServicoDeducao.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 6));
		formToolkit.paintBordersFor(sctnItemServicoDeducao);
		sctnItemServicoDeducao.setText("Dedução");
		
		// Botão dedução ISS
		btnDeducao = new Button(sctnItemServicoDeducao, SWT.CHECK | SWT.LEFT);
		// Unticking the box also sets the deduction amount to zero and empties the justification,
		// so a note without a deduction never keeps stale deduction data.
		btnDeducao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				itemNotaUnitaria.setDeducaoIss(btnDeducao.getSelection());
				if (!itemNotaUnitaria.getDeducaoIss()) {
					itemNotaUnitaria.setValorDeducao(BigDecimal.ZERO);
					itemNotaUnitaria.setJustificativaDeducao("");
				}
				updateDataBind();
			}
		});
		btnDeducao.setToolTipText("Informar dedução na base de calculo do serviço");
		formToolkit.adapt(btnDeducao, true, true);
		btnDeducao.setSelection(false);

		sctnItemServicoDeducao.setTextClient(btnDeducao);
		btnDeducao.setAlignment(SWT.LEFT);

		// Composite dedução
		Composite compositeItemServicoDeducao = formToolkit.createComposite(sctnItemServicoDeducao, SWT.NONE);
		formToolkit.paintBordersFor(compositeItemServicoDeducao);
		sctnItemServicoDeducao.setClient(compositeItemServicoDeducao);
		compositeItemServicoDeducao.setLayout(new GridLayout(2, false));

		// Linha valor dedução
		Label lblItemServicoValorDeducao = new Label(compositeItemServicoDeducao, SWT.NONE);
		lblItemServicoValorDeducao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoValorDeducao, true, true);
		lblItemServicoValorDeducao.setText("Valor dedução");

		// txt valor dedução
		txtItemServicoValorDeducao = new MoneyTextField(compositeItemServicoDeducao, SWT.BORDER);
		// Leaving the field runs the full chain in atualizarItemUnitario. The bound item already
		// holds the typed amount.
		txtItemServicoValorDeducao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoValorDeducao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtItemServicoValorDeducao.widthHint = 83;
		txtItemServicoValorDeducao.setLayoutData(gd_txtItemServicoValorDeducao);
		formToolkit.adapt(txtItemServicoValorDeducao, true, true);

		// Linha justificativa
		Label lblJustificativa = new Label(compositeItemServicoDeducao, SWT.NONE);
		lblJustificativa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblJustificativa, true, true);
		lblJustificativa.setText("Justificativa");

		// txt justificativa dedução
		txtItemServicoDeducao = new Text(compositeItemServicoDeducao, SWT.BORDER | SWT.MULTI);
		// The justification is a multi-line text bound to justificativaDeducao. Like the amount
		// field, it is enabled only while deducaoIss is on.
		txtItemServicoDeducao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(txtItemServicoDeducao, true, true);

		// txt descrição
		txtItemServicoDescricao = new Text(compositeServicos, SWT.BORDER | SWT.MULTI);
		// The description box spans five rows next to the value fields and is bound to the item's
		// descricaoServico.
		txtItemServicoDescricao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5));
		formToolkit.adapt(txtItemServicoDescricao, true, true);

		// Linha valor
		Label lblItemServicoValor = new Label(compositeServicos, SWT.NONE);
		lblItemServicoValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoValor, true, true);
		lblItemServicoValor.setText("Valor");

		// txt valor
		txtItemServicoValor = new MoneyTextField(compositeServicos, SWT.BORDER);
		txtItemServicoValor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoValor.widthHint = 105;
		txtItemServicoValor.setLayoutData(gd_txtItemServicoValor);
		formToolkit.adapt(txtItemServicoValor, true, true);

		// Linha desconto
		Label lblLblitemservicodesconto = new Label(compositeServicos, SWT.NONE);
		lblLblitemservicodesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLblitemservicodesconto, true, true);
		lblLblitemservicodesconto.setText("Desconto");

		// txt desconto
		txtItemServicoDesconto = new MoneyTextField(compositeServicos, SWT.BORDER);
		// The typed discount is parsed from Brazilian format by removing the thousands dots and
		// turning the comma into a decimal point; for example, "1.234,56" becomes 1234.56. With an
		// item value of 100.00, a discount of 150,00 is rejected, the user is notified and the
		// discount is set to zero.
		txtItemServicoDesconto.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				BigDecimal valorDesconto = new BigDecimal(
						txtItemServicoDesconto.getText().replace(".", "").replace(",", "."));
				if (valorDesconto.compareTo(itemNotaUnitaria.getValorServico()) > 0) {
					NotifierHelper.notifyErro("O valor de desconto não pode ser igual ou maior que o valor do item!");
					itemNotaUnitaria.setValorDesconto(BigDecimal.ZERO);
				}
				// This runs whether or not the discount was rejected, so totals and change always
				// reflect the item's current discount.
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoDesconto.widthHint = 105;
		txtItemServicoDesconto.setLayoutData(gd_txtItemServicoDesconto);
		formToolkit.adapt(txtItemServicoDesconto, true, true);

		// Linha aliquota
		Label lblItemServicoAliquota = new Label(compositeServicos, SWT.NONE);
		lblItemServicoAliquota.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoAliquota, true, true);
		lblItemServicoAliquota.setText("Alíquota");

		// txt aliquota
		txtItemServicoAliquota = new MoneyTextField(compositeServicos, SWT.BORDER);
		txtItemServicoAliquota.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoAliquota = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoAliquota.widthHint = 105;
		txtItemServicoAliquota.setLayoutData(gd_txtItemServicoAliquota);
		formToolkit.adapt(txtItemServicoAliquota, true, true);

		// Linha base cálculo
		Label lblItemServicoBaseCalculo = new Label(compositeServicos, SWT.NONE);
		lblItemServicoBaseCalculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoBaseCalculo, true, true);
		lblItemServicoBaseCalculo.setText("Base cálculo");

		// txt base cálculo
		txtItemServicoBaseCalculo = new MoneyTextField(compositeServicos, SWT.BORDER);
		txtItemServicoBaseCalculo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				atualizarItemUnitario();
			}
		});
		GridData gd_txtItemServicoBaseCalculo = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoBaseCalculo.widthHint = 105;
		txtItemServicoBaseCalculo.setLayoutData(gd_txtItemServicoBaseCalculo);
		formToolkit.adapt(txtItemServicoBaseCalculo, true, true);

		// Linha servico nfse
		Label lblItemServicoServico = new Label(compositeServicos, SWT.NONE);
		lblItemServicoServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoServico, true, true);
		lblItemServicoServico.setText("Serviço");

		// txt servico nfse
		txtItemServicoServicoNFSe = new Text(compositeServicos_1, SWT.BORDER);
		txtItemServicoServicoNFSe.setEnabled(false);
		GridData gd_txtItemServicoServicoNFSe = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoServicoNFSe.widthHint = 95;
		txtItemServicoServicoNFSe.setLayoutData(gd_txtItemServicoServicoNFSe);
		formToolkit.adapt(txtItemServicoServicoNFSe, true, true);

		// Linha subServico
		Label lblItemServicoSubServico = new Label(compositeServicos, SWT.NONE);
		lblItemServicoSubServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoSubServico, true, true);
		lblItemServicoSubServico.setText("Sub serviço");

		// txt SubServico NFSe
		txtItemServicoSubServicoNFSe = new Text(compositeServicos_1, SWT.BORDER);
		txtItemServicoSubServicoNFSe.setEnabled(false);
		GridData gd_txtItemServicoSubServicoNFSe = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoSubServicoNFSe.widthHint = 95;
		txtItemServicoSubServicoNFSe.setLayoutData(gd_txtItemServicoSubServicoNFSe);
		formToolkit.adapt(txtItemServicoSubServicoNFSe, true, true);

		// Linha CNAE
		Label lblItemServicoCnae = new Label(compositeServicos, SWT.NONE);
		lblItemServicoCnae.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblItemServicoCnae, true, true);
		lblItemServicoCnae.setText("CNAE");

		// txt CNAE
		txtItemServicoCnae = new Text(compositeServicos_1, SWT.BORDER);
		txtItemServicoCnae.setEnabled(false);
		GridData gd_txtItemServicoCnae = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtItemServicoCnae.widthHint = 81;
		txtItemServicoCnae.setLayoutData(gd_txtItemServicoCnae);
		formToolkit.adapt(txtItemServicoCnae, true, true);

		// Botão buscar cnae
		Button btnBuscarCnae = new Button(compositeServicos_1, SWT.NONE);
		// The chosen CNAE code is written on the note, not on the item. Cancelling the dialog
		// leaves the current code unchanged.
		btnBuscarCnae.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CNAE cnae = DialogHelper.openCnaeSelectionDialog();
				if (cnae == null) {
					return;
				}
				notaFiscalViewModel.getNotaFiscalServico()
						.setCodigoCnae(cnae.getCodigo());
				updateDataBind();
			}
		});
		formToolkit.adapt(btnBuscarCnae, true, true);
		btnBuscarCnae.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// Linha código atividade
		Label lblCdigoAtividade = new Label(compositeServicos, SWT.NONE);
		lblCdigoAtividade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoAtividade, true, true);
		lblCdigoAtividade.setText("Código atividade");

		// txt código atividade
		txtItemServicoCodigoAtividade = new Text(compositeServicos, SWT.BORDER);
		GridData gd_txtItemServicoCodigoAtividade = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtItemServicoCodigoAtividade.widthHint = 105;
		txtItemServicoCodigoAtividade.setLayoutData(gd_txtItemServicoCodigoAtividade);
		formToolkit.adapt(txtItemServicoCodigoAtividade, true, true);
		txtItemServicoCodigoAtividade.setEnabled(false);
		// Empty labels that fill the remaining cells of the last rows.
		new Label(compositeServicos, SWT.NONE);
		new Label(compositeServicos, SWT.NONE);
		new Label(compositeServicos_1, SWT.NONE);
		new Label(compositeServicos, SWT.NONE);
		new Label(compositeServicos, SWT.NONE);
	}

	/**
	 * Runs the full recalculation chain for the single item, in dependency order: item value, then
	 * calculation base, then ISS, then note total, then ISS total, then withheld taxes on the new
	 * valorTotalRps, then amount paid and change, and finally a rebind.
	 */
	private void atualizarItemUnitario() {
		// Calcular o VALOR do ITEM BASE
		itemNotaViewModel.getCalcularValorItem(itemNotaUnitaria);
		// Base de cálculo
		itemNotaViewModel.getCalcularBaseCalculoItem(itemNotaUnitaria);
		// Valor ISS
		itemNotaViewModel.getCalcularISSItem(itemNotaUnitaria);
		// Valor total NOTA
		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
		// Valor total iss nota
		notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());
		// Impostos Retidos
		recalcularImpostosRetidos();
		// Pago e Troco
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());
		// The bindings are rebuilt once, at the end, so the screen shows the results of every step
		// together.
		updateDataBind();
	}

	/**
	 * Assigns a service to the single item. Nothing happens when the dialog is cancelled or the
	 * service is a warranty service, and an error is shown when the service has no NFS-e service
	 * or sub-service linked.
	 */
	private void changeServicoItemUnitario() {
		Servico servico = DialogHelper.openServicoSelectionDialog();
		if (servico == null || servico.isGarantia()) {
			return;
		}
		if (!servico.isServicoValidoNfse()) {
			NotifierHelper.notifyErro("O serviço selecionado não possui 'Serviço NFS-e' e/ou 'Sub serviço NFS-e' vinculado");
		} else {
			itemNotaUnitaria.setServico(servico);
			// As when a new item is created, the service's rate is copied only when it is not
			// null. The whole chain then recomputes the values.
			if (itemNotaUnitaria.getServico().getAliquota() != null) {
				itemNotaUnitaria.setAliquota(itemNotaUnitaria.getServico().getAliquota());
			}
			atualizarItemUnitario();
		}
	}

	/*
 * Editor for service invoices (NFS-e).
 */

	/**
	 * Create and configure the service grid
	 * 
	 * @param compositeServicos
	 */
	private void createTableServicos(Composite compositeServicos) {
		// Builds the multi-item table. Rows may be TotalizadorItemNotaFiscalServico instances, so
		// every label provider and the double-click handler check isTotalizador before casting to
		// ItemNotaFiscalServico.
		tvServicos = new TableViewer(compositeServicos, SWT.BORDER | SWT.FULL_SELECTION);
		
		// Double-clicking a real item opens the item dialog to edit it in place. Totals rows and
		// empty selections are ignored.
		tvServicos.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ItemNotaFiscalServico itemServico = (ItemNotaFiscalServico) SelectionHelper.getObject(tvServicos.getSelection());
				
				// Validate whether it is a total
				if (isTotalizador(itemServico)) {
					return;
				}

				if (itemServico != null) {
					adicionarItemNota(itemServico);
				}
			}
		});

		
		// The table also gets an ItemNotaFiscalServicoFilter. Its content provider and input are
		// set in initDataBinding.
		tableServicos = tvServicos.getTable();
		tvServicos.addFilter(new ItemNotaFiscalServicoFilter());

		tableServicos.setLinesVisible(true);
		tableServicos.setHeaderVisible(true);
		tableServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableServicos);

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvServicos, SWT.NONE);

		TableColumn tblclmnCdInterno = tvcCodigoInterno.getColumn();

		// Internal code column, blank for totals rows.
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				// Shows the item's service code as text.
				return ((ItemNotaFiscalServico) element).getServico().getCodigoServico().toString();
			}

		});

		tblclmnCdInterno.setWidth(80);
		tblclmnCdInterno.setText("Cód. Interno");

		TableViewerColumn tvcServicoSubServico = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnServio = tvcServicoSubServico.getColumn();
		
		// NFS-e service and sub-service column, blank for totals rows.
		tvcServicoSubServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				return ((ItemNotaFiscalServico) element).getServico().getCodigoServicoSubServicoNfse();
			}

		});
		
		tblclmnServio.setToolTipText("Código do Serviço e Sub Serviço da NFS-e");
		tblclmnServio.setWidth(52);
		tblclmnServio.setText("Serviço");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the descrição item
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// The description is shown for both kinds of row. For totals rows, the description
				// comes from the totals object.
				ItemNotaFiscalServico itemNotaFiscalServico = (ItemNotaFiscalServico) element;

				if (isTotalizador(element)) {
					return element == null ? "" : itemNotaFiscalServico.getDescricaoServico();
				}

				return itemNotaFiscalServico.getDescricaoServico();
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});
		// Descriptions are editable in the cell. A new value is written only when it is non-null
		// and differs from the current value; a description does not affect any amount, so nothing
		// is recalculated.
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// Only update when the description has changed
				if (value != null && !doGetValue(element).equals(value)) {
					element.setDescricaoServico((String) value);
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				// A null description is edited as an empty string, so the equality check in
				// doSetValue never compares against null.
				return element.getDescricaoServico() == null ? "" : element.getDescricaoServico();
			}

		});

		tblclmnDescrio.setWidth(330);
		tblclmnDescrio.setText("Descrição");

		// Creates the formatter and fixes the fractions to 2
		final DecimalFormat formatter = FormatterHelper.createFormatter(2);

		TableViewerColumn tvcValor = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the value item
		TableColumn tblclmnValor = tvcValor.getColumn();
		tvcValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorServico = ((TotalizadorItemNotaFiscalServico) element).getValorServico();

					return valorServico == null ? "" : formatterMoney(valorServico);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorServico());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});
		// The gross value is editable. EditingSupportHelper returns null for an input it does not
		// accept, which leaves the item unchanged. Otherwise the value is stored, the raw input is
		// validated, and the item and totals are recalculated.
		tvcValor.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// Get the value entered on the unit value item
				BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value);

				// If the entered value is an accepted value
				if (valorUnitario != null) {
					element.setValorServico(valorUnitario);

					// Recalculates the item values
					if (validarObject(value)) {
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				// The edit text uses the two-decimal formatter rather than the currency format
				// used for display.
				return (element.getValorServico() == null) ? "" : formatter.format(element.getValorServico());
			}

		});

		tblclmnValor.setWidth(105);
		tblclmnValor.setText("Valor bruto");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the discount item
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		// Discount editing is handed to EditarDescontoNotaFiscalServico, which receives this
		// editor along with the viewer.
		tvcDesconto.setEditingSupport(new EditarDescontoNotaFiscalServico(tvServicos, this));
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorDesconto = ((TotalizadorItemNotaFiscalServico) element).getValorDesconto();

					return valorDesconto == null ? "" : formatterMoney(valorDesconto);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorDesconto());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});

		tblclmnDesconto.setWidth(75);
		tblclmnDesconto.setText("Desconto");

		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the liquid value item
		TableColumn tblclmnValorLiquido = tvcValorLiquido.getColumn();
		// Net value column. Totals rows show the totals object's net value, and real items show
		// their own.
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorServico = ((TotalizadorItemNotaFiscalServico) element).getValorServicoLiquido();

					return valorServico == null ? "" : formatterMoney(valorServico);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorServicoLiquido());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});

		tblclmnValorLiquido.setWidth(105);
		tblclmnValorLiquido.setText("Valor líquido");

		TableViewerColumn tvcBaseCalculo = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the calculation base item
		TableColumn tblclmnBaseCalc = tvcBaseCalculo.getColumn();
		tvcBaseCalculo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorBaseCalculo());
			}

		});
		// When the base is edited directly, recalcularItem is not used and
		// getCalcularBaseCalculoItem is left out. The base just typed becomes the input for the
		// item value and ISS steps instead of being derived again.
		tvcBaseCalculo.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// If the value filled in the base calculation item has changed
				if (value != null && !doGetValue(element).equals(value)) {
					// A base that cannot be parsed is stored as zero by parseBigDecimal before
					// validation runs.
					element.setValorBaseCalculo(parseBigDecimal(((String) value)));

					// Calculates the gross value, liquid value and ISS value
					// of the item
					if (validarObject(value)) {
						// Recalculates the base calculation item
						itemNotaViewModel.getCalcularValorItem(element);

						// Calculates the ISS value to be charged
						itemNotaViewModel.getCalcularISSItem(element);

						// Recalculates the total amount of all liquid items
						notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());

						// Recalculate the ISS value of the invoice from the
						// items
						notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());

						// Update table data and data binding
						initDataBinding();
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return (element.getValorBaseCalculo() == null) ? "" : formatter.format(element.getValorBaseCalculo());
			}

		});

		tblclmnBaseCalc.setWidth(75);
		tblclmnBaseCalc.setText("Base calc.");

		TableViewerColumn tvcAliquota = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the tax rate item
		TableColumn tblclmnAlquota = tvcAliquota.getColumn();
		// Rate column. The label is the rate's BigDecimal text followed by a percent sign; for
		// example, 5.00 is shown as "5.00%".
		tvcAliquota.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				return new StringBuilder(((ItemNotaFiscalServico) element).getAliquota().toString()).append("%").toString();
			}

		});
		// Rate edits are applied only when they differ from the formatted current value. The item
		// is then recalculated if the input passes validation.
		tvcAliquota.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// If the rate entered is different from the previous one
				if (value != null && !doGetValue(element).equals(value)) {
					element.setAliquota(parseBigDecimal((String) value));

					if (validarObject(value)) {
						// Recalculates the item values
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return (element.getAliquota() == null) ? "" : formatter.format(element.getAliquota());
			}

		});

		tblclmnAlquota.setWidth(58);
		tblclmnAlquota.setText("Alíquota");

		TableViewerColumn tvcDeducao = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the deduction item
		TableColumn tblclmnDeduo = tvcDeducao.getColumn();
		tvcDeducao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (isTotalizador(element)) {
					return "";
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorDeducao());
			}

		});
		// The deduction cell is editable only for items with deducaoIss set. The value is stored
		// even when unchanged, but the item is recalculated only when it actually changed.
		tvcDeducao.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalServico>(tvServicos) {

			@Override
			protected void doSetValue(ItemNotaFiscalServico element, Object value) {
				// Only for a valid item
				if (element != null) {
					// The change is detected before the new value is stored, by comparing the new
					// value with the formatted text of the current deduction.
					final boolean alterado = value != null && !doGetValue(element).equals(value);
					element.setValorDeducao(parseBigDecimal((String) value));
					
					// If the value entered is a value equal to the previous
					// one, do nothing
					if (alterado) {
						recalcularItem(element);
					}
				}
			}

			@Override
			protected Object doGetValue(ItemNotaFiscalServico element) {
				return (element.getValorDeducao() == null) ? "" : formatter.format(element.getValorDeducao());
			}

			@Override
			protected boolean canEdit(Object element) {
				return ((ItemNotaFiscalServico) element).getDeducaoIss();
			}

		});

		tblclmnDeduo.setWidth(60);
		tblclmnDeduo.setText("Dedução");

		TableViewerColumn tvcValorIss = new TableViewerColumn(tvServicos, SWT.NONE);

		// Creates the item value of the ISS
		TableColumn tblclmnValorIss = tvcValorIss.getColumn();
		// The ISS column has no editing support. Its value always comes from getCalcularISSItem.
		tvcValorIss.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}

				if (isTotalizador(element)) {
					BigDecimal valorIss = ((TotalizadorItemNotaFiscalServico) element).getValorIss();

					return valorIss == null ? "" : formatterMoney(valorIss);
				}

				return formatterMoney(((ItemNotaFiscalServico) element).getValorIss());
			}

			public Font getFont(Object element) {
				return getFontItemNotaFiscal(element);
			}

		});

		tblclmnValorIss.setWidth(70);
		tblclmnValorIss.setText("Valor ISS");

		// The table's context menu removes the selected item through removerItemNota. With no
		// selection, nothing is removed.
		Menu menu = new Menu(tableServicos);
		tableServicos.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ItemNotaFiscalServico itemSelecionado = (ItemNotaFiscalServico) SelectionHelper.getObject(tvServicos.getSelection());

				// Checks if a valid item was returned, if it fails to
				// return, it exits the method
				if (itemSelecionado == null) {
					return;
				}

				removerItemNota(itemSelecionado);
			}

		});

		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
	}

	/**
	 * Method that recalculates the values of taxes withheld
	 */
	private void recalcularImpostosRetidos() {
		// Calculates the IRPF value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorIrpfRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaIrpfRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the PIS value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorPisRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaPisRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the CSLL value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorCsllRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaCsllRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the value of the INSS of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorInssRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaInssRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// Calculates the COFINS value of the tax withheld
		notaFiscalViewModel.getNotaFiscalServico().setValorCofinsRetido(notaFiscalViewModel.getCalcularValorImpostoNota(notaFiscalViewModel.getNotaFiscalServico().getAliquotaCofinsRetido(), notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps()));

		// All five amounts above are derived from valorTotalRps, so callers must refresh the note
		// total first. Withheld ISS is not included here and is handled by calcularIssRetido on
		// valorLiquidoRps.
		updateDataBind();
	}

	/**
	 * Method that opens the payment form to be applied in the invoice
	 */
	public void abrirFormaPagamento() {
		// The payment dialog is given the note and a blank FormaPagamentoNFS as a template. It
		// returns null when cancelled, in which case no payment is added but the totals below are
		// still refreshed.
		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(notaFiscalViewModel.getNotaFiscalServico(), new FormaPagamentoNFS(),
				false);

		if (iFormasPagamento != null) {
			for (IFormaPagamento iForma : iFormasPagamento) {
				FormaPagamentoNFS formaPagamento = (FormaPagamentoNFS) iForma;

				if ((formaPagamento != null)) {
					// A payment is added only when its discount is authorized for this note. Its
					// discount is then spread over the items in proportion to the note's total
					// document value.
					if (VendasHelper.isDescontoAutorizado(formaPagamento.getDesconto(), notaFiscalViewModel.getNotaFiscalServico())) {
						// Add the payment form to the invoice
						notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().add(formaPagamento);

						try {
							// Launches the general discount on items
							VendasHelper.lancarDescontoItem(iForma.getDesconto(), false, notaFiscalViewModel.getNotaFiscalServico().getValorTotalDocumento(), notaFiscalViewModel.getNotaFiscalServico().getItensServico());
						} catch (Exception e) {
							// If spreading the discount throws, the method returns at once.
							// Payments already added stay on the note, and the recalculation and
							// rebind below are skipped.
							return;
						}
					}
				}
			}
		}

		// Update the data on the invoice items grid
		for (ItemNotaFiscalServico element : notaFiscalViewModel.getNotaFiscalServico().getItensServico()) {
			// Every item is recalculated after the discounts, so that the item values, ISS and
			// note totals include them.
			recalcularItem(element);
		}

		// Calculate the total value of the note
		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());

		// Calculate the total value paid and the change
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());

		// Update the databind of all objects on the page
		updateDataBind();

		// Focus the save button
		btnSalvar.forceFocus();
	}

	/**
	 * Method that removes an item from the invoice
	 * 
	 * @param itemServico
	 */
	public void removerItemNota(ItemNotaFiscalServico itemServico) {
		// Removes the item and rebuilds every value that depends on it, in this order: ISS total,
		// note total, item positions, sort order, withheld taxes, amount paid and change, withheld
		// ISS, and finally a rebind. For example, removing the item at position 2 from positions
		// 1, 2 and 3 moves the last item to position 2.
		NotaFiscalServico notaFiscalServico = notaFiscalViewModel.getNotaFiscalServico();

		// Remove the item from the invoice
		notaFiscalServico.getItensServico().remove(itemServico);

		// Recalculates the total ISS value of the invoice
		notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalServico);

		// Recalculates the total value of the note
		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalServico);

		// Recalculates the position of all items from the removed item
		recalcularPosicaoItens(itemServico.getPosicaoItem());

		// Sorts the items
		sortItens();

		// Recalculates the withheld taxes
		recalcularImpostosRetidos();

		// Recalculates the total value paid and the change
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalServico);

		// Calculates the withheld ISS
		calcularIssRetido();

		// Update table data and data binding
		updateDataBind();
	}
	
	/**
	 * Removes one payment. For customer credit and vouchers, the linked entities are first
	 * reloaded with EntityManagerHelper.refresh and then unlinked from the payment. The payment's
	 * discount is then taken off the note's total discount, and the items and change are
	 * recalculated. Any failure is only logged.
	 */
	public void removerFormaPagamentoAtalho(FormaPagamentoNFS fp) {
		try {
			// verifica se a forma de pagamento é vale ou credito cliente
			if (fp.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				// The credit and the outgoing credit movement are refreshed before the link is
				// cleared, which discards any in-memory changes to them.
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida().getCreditoCliente());
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
				// desvincula a movimentacao de credito
				fp.setMovimentacaoCreditoSaida(null);
			} else if (fp.getForma().equals(FormaPagamentoEnum.VALE)) {
				// For vouchers, both the voucher and the movement are refreshed, and then both
				// links are cleared.
				EntityManagerHelper.refresh(fp.getVale());
				EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
				// desvincula a movimentacao de credito e o vale
				fp.setMovimentacaoCreditoSaida(null);
				fp.setVale(null);
			}
			// Atualiza o desconto total
			BigDecimal desconto = MoneyHelper.subtrair(notaFiscalViewModel.getNotaFiscalServico().getValorTotalDesconto(), fp.getDesconto());
			// For example, a total discount of 10.00 with a payment discount of 4.00 leaves 6.00.
			notaFiscalViewModel.getNotaFiscalServico().setValorTotalDesconto(desconto);

			// remover da lista
			notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().remove(fp);

			// After removal, each item is recalculated so that any discount that came from this
			// payment no longer counts in its values.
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
	
	/**
	 * Wraps the inherited validar so that callers can use a boolean. On failure, the validation
	 * dialog is shown here and false is returned.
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
	 * The standard per-item recalculation: item value, then base, then ISS, followed by the note
	 * total, the ISS total and the amount paid and change. The approximate-tax text and the rebind
	 * run last.
	 */
	public void recalcularItem(final ItemNotaFiscalServico element) {
		itemNotaViewModel.getCalcularValorItem(element);
		itemNotaViewModel.getCalcularBaseCalculoItem(element);
		itemNotaViewModel.getCalcularISSItem(element);

		notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
		notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());
		notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());

		// Both the tax description and the rebind are inside the try. If the tax parameters cannot
		// be loaded, the user is notified and the screen is not rebound.
		try {
			calcularTributosAproximados();
			updateDataBind();
		} catch (ParametrosImpostosNFSeException e) {
			log.error(e.getMessage());
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao recalcular o item", e);
		}
	}
	
	/**
	 * Delegates to the view model's liberadoInserirServico flag. The same flag is bound to the
	 * Serviço button's enabled state in multi-item mode.
	 */
	public boolean isLiberadoInserirServico() {
		return notaFiscalViewModel.getLiberadoInserirServico();
	}

	/**
	 * Opens the item dialog for a new or existing item. A clone taken beforehand lets a cancelled
	 * edit of an existing item be undone, and an index of -1 marks an item that is not yet in the
	 * list.
	 */
	public void adicionarItemNota(final ItemNotaFiscalServico itemNota) {
		try {
			// The copy is made before the dialog opens, because the dialog receives the original
			// item and can change it.
			final ItemNotaFiscalServico clone = itemNota.clone();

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

				// An unauthorized item discount ends the method, before the item is added and
				// before the totals are recomputed.
				if (!descontoAutorizado) {
					return;
				}

				// adiciona na lista se não existir
				if (!notaFiscalViewModel.getNotaFiscalServico().getItensServico().contains(itemNota)) {
					// Only an item that is not already in the list is added. What is added is the
					// dialog's result, which can be a different object from itemNota.
					notaFiscalViewModel.getNotaFiscalServico().getItensServico().add(itemServico);
				}

				notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
				notaFiscalViewModel.getCalcularValorTotalIssNota(notaFiscalViewModel.getNotaFiscalServico());
				recalcularImpostosRetidos();
			} else if (index >= 0) {// voltando a informacao antiga
				// When an existing item's dialog is cancelled, the pre-dialog copy takes its place
				// at the same index.
				notaFiscalViewModel.getNotaFiscalServico().getItensServico().set(index, clone);
			}

			// On both paths, the amount paid and change are refreshed, the items are sorted and
			// the bindings are rebuilt.
			notaFiscalViewModel.getCalcularValorTotalPagoETroco(notaFiscalViewModel.getNotaFiscalServico());
			sortItens();
			updateDataBind();
		} catch (final CloneNotSupportedException e) {
			// Only a failed clone is handled here. The user is told that a copy of the item could
			// not be made.
			log.error("Erro ao clonar o itemnotafiscalservico", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível fazer uma cópia do item da NFS-e");
		}
	}

	/**
	 * Keeps the five withheld rates in step with the impostosRetido flag. When it is off, the
	 * rates and amounts are set to zero. When it is on, the rates are loaded from the tax
	 * parameters, with zero for any parameter that is null, and the ISS rate is also loaded
	 * according to issRetido.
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

				// The ISS rate is loaded on the same pass, but it depends on the separate
				// issRetido flag rather than on impostosRetido.
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido(notaFiscalViewModel.getNotaFiscalServico().isIssRetido() && 
					parametrosImpostosNFSe.getAliquotaIssRetido() != null ? parametrosImpostosNFSe.getAliquotaIssRetido() : BigDecimal.ZERO);
			} catch (final ParametrosImpostosNFSeException e) {
				log.error(e.getMessage());
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao atualizar aliquota dos impostos retidos", e);
			}
		}	
	}

	/**
	 * Lets the user pick a taker. The alternative address is always cleared first, and it is set
	 * only when the preference allows extra addresses, the client has several, and the chosen
	 * address has an id.
	 */
	private void adicionarTomadorNotaFiscal() {
		final ClienteFornecedor clifor = DialogHelper.openClientesSelectionDialog();
		if (clifor != null) {
			notaFiscalViewModel.getNotaFiscalServico().setEnderecoTomador(null);
			// getEnderecosDistincts removes duplicate addresses from the client's list before the
			// selection dialog opens.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) { 
				final List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
				final Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				// A missing selection, or an address without an id, leaves enderecoTomador null,
				// and bindingEnderecoTomador then shows the taker's own address.
				if(endereco != null && endereco.getId() != null){
					notaFiscalViewModel.getNotaFiscalServico().setEnderecoTomador(endereco);
				} else {
					notaFiscalViewModel.getNotaFiscalServico().setEnderecoTomador(null);
				}
			}
			// Setting the taker enables the observation button. Depending on a preference, the
			// observation dialog may also open at once.
			notaFiscalViewModel.getNotaFiscalServico().setTomador(clifor);
			btnInfCliente.setEnabled(true);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
				openObservacaoClienteDialog();
			}
		}
		
		// This runs even when the dialog is cancelled. If the current taker has an active linked
		// employee, that employee replaces the note's employee.
		if(notaFiscalViewModel.getNotaFiscalServico().getTomador() != null && notaFiscalViewModel.getNotaFiscalServico().getTomador().getFuncionario() != null && notaFiscalViewModel.getNotaFiscalServico().getTomador().getFuncionario().getAtivo()) {
			notaFiscalViewModel.getNotaFiscalServico().setFuncionario(notaFiscalViewModel.getNotaFiscalServico().getTomador().getFuncionario());
		} 
	}

	/**
	 * Totals rows use the bold form of the table's font, and real items use the table font as it
	 * is.
	 */
	private Font getFontItemNotaFiscal(final Object element) {
		if (isTotalizador(element)) {
			return SWTResourceManager.getBoldFont(tvServicos.getControl().getFont());
		}

		return tvServicos.getControl().getFont();
	}

	/**
	 * Identifies the totals rows that appear in the service table alongside real items.
	 */
	private boolean isTotalizador(final Object element) {
		return element instanceof TotalizadorItemNotaFiscalServico;
	}

	/**
	 * Parses a localized number through FormatterHelper. Text that cannot be parsed is logged
	 * together with the offending value and becomes zero, so a bad entry clears the field's value.
	 */
	private BigDecimal parseBigDecimal(final String value) {
		try {
			return FormatterHelper.parseBigDecimal(value);
		} catch (final ParseException e) {
			log.error(new StringBuilder("Erro ao converter valor para BigDecimal Value:").append(value).toString(), e);
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Formats money with the default locale's currency instance, used for every money column in
	 * the service table.
	 */
	private String formatterMoney(BigDecimal value) {
		return DecimalFormat.getCurrencyInstance().format(value);
	}

	/**
	 * Exposes the invoice being edited, for example to the discount editing support that receives
	 * this editor.
	 */
	public NotaFiscalServico getNotaFiscalServico() {
		return notaFiscalViewModel.getNotaFiscalServico();
	}
	
	/**
	 * Must run before addComponents. It casts the input to NotaFiscalServicoEditorInput, takes the
	 * invoice and service-order reference from it, and sets the save and delete button flags
	 * before the site and input are registered.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// An input of any other type causes a ClassCastException here, before the editor is
		// opened.
		final NotaFiscalServicoEditorInput oei = (NotaFiscalServicoEditorInput) input;
		notaFiscalViewModel.setNotaFiscalServico(oei.getNotaFiscalServico());
		origemOrdemServico = oei.getOrigemOrdemServico();
		setShowExcluir(false);
		setShowSalvar(true);
		setSite(site);
		setInput(input);
	}
	
	/**
	 * With ISS retido on, the amount is derived from the current rate and valorLiquidoRps. With it
	 * off, both the rate and the amount are set to zero, so a stale rate is not kept.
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
	
	/**
	 * Rebuilds all bindings from scratch. The order matters: initDataBinding stores a new context
	 * in the field, and initDataBindingEnableDisable adds its bindings to that same field and
	 * returns it.
	 */
	public void updateDataBind() {
		// Disposing the old context removes its listeners from the widgets and the model, so
		// repeated calls do not stack up duplicate bindings.
		if (bindingContext != null)
			bindingContext.dispose();
		bindingContext = initDataBinding();
		bindingContext = initDataBindingEnableDisable();
	}

	/**
	 * Sorts the items by descending position, with the highest position first. For example,
	 * positions 1, 3 and 2 end up ordered 3, 2, 1.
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
	 * Closes the gap left by a removed item by moving every later item up one. For example,
	 * removing position 2 from 1 to 4 turns positions 3 and 4 into 2 and 3; position 1 is
	 * unchanged.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ItemNotaFiscalServico infs : notaFiscalViewModel.getNotaFiscalServico().getItensServico()) {
			if (infs.getPosicaoItem() > posicao)
				infs.setPosicaoItem(infs.getPosicaoItem() - 1);
		}
	}
	
	/**
	 * Each call captures the current note total as the original net value, so changes to items
	 * or discounts made since an earlier call are taken into account.
	 */
	private void resetarValorLiquido() {
		valorLiquidoOriginal = notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
		isValorLiquidoOriginal = false;

		// valorLiquidoRps is the base used by calcularIssRetido and by the net total label, so it
		// is reset to this total before the ISS is recomputed.
		notaFiscalViewModel.getNotaFiscalServico().setValorLiquidoRps(valorLiquidoOriginal);
	}
	
	/**
	 * Builds the approximate tax text: the parameter message, the percentage, and the money value
	 * valorLiquidoRps × percentage ÷ 100. For example, 1000.00 at 13.45 gives 134.50, which is
	 * then formatted as currency.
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
	 * A missing note is never dirty. A persisted note defers to the view model's dirty check. A
	 * new note counts as dirty once it has at least one service item.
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
	 * Bound through the nameLabelTroco property, so the binding calls it as a getter. Besides
	 * returning a color, it also retitles the section. For example, with a net total of 100.00, a
	 * payment of 80.00 leaves 20.00, which gives SALDO in blue; 120.00 or exactly 100.00 gives
	 * TROCO in red.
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
	 * Shows the current taker's observations. Without a taker, nothing happens.
	 */
	public void openObservacaoClienteDialog() {
		if(notaFiscalViewModel.getNotaFiscalServico().getTomador() == null) {
			return;
		}
		
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(notaFiscalViewModel.getNotaFiscalServico().getTomador());
		dialog.open();
	}


	/**
	 * Creates a new context in the bindingContext field and binds every widget to the current
	 * invoice. Editable texts use SWT.Modify, so typing updates the model at once, while
	 * display-only texts use SWT.NONE and only receive model values.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> nrLoteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNrLote);
		IObservableValue<Object> nrLoteObserveValue = PojoProperties.value("loteNfse.numeroLote").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(nrLoteObserveWidget, nrLoteObserveValue, null, null);

		IObservableValue<String> serieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);
		IObservableValue<Object> serieObserveValue = PojoProperties.value("serieRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(serieObserveWidget, serieObserveValue, null, null);

		IObservableValue<String> numeroNfseObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroNFSe);
		IObservableValue<Object> numeroNfseObserveValue = PojoProperties.value("numeroRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(numeroNfseObserveWidget, numeroNfseObserveValue, null, null);

		// The same GOVERNA check used in addComponents, because txtCodigoVerificacao is null under
		// every other standard.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao().equals(PadraoProvedorNfseEnum.GOVERNA)) {
			IObservableValue<String> codigoVerificacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoVerificacao);
			IObservableValue<Object> codigoVerificacaoObserveValue = PojoProperties.value("codigoVerificacao").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(codigoVerificacaoObserveWidget, codigoVerificacaoObserveValue, null, null);
		}

		IObservableValue<String> dataEmissaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraSaida);
		IObservableValue<Object> dataEmissaoObserveValue = PojoProperties.value("dataEmissaoRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		// Uses the DataBindHelper date converters with the pattern the FormattedText shows, one
		// for each direction.
		bindingContext.bindValue(dataEmissaoObserveWidget, dataEmissaoObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"), DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));

		// The combo viewers are bound by their single selection to the enum properties statusRps
		// and tipoTributacao.
		IObservableValue<Object> comboValueStatusOwnerServicoObserveWidget = ViewerProperties.singleSelection().observe(cvStatus);
		IObservableValue<Object> statusServicoObserveValue = PojoProperties.value("statusRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(comboValueStatusOwnerServicoObserveWidget, statusServicoObserveValue, null, null);

		IObservableValue<Object> comboValueTipoTributacaoObserveWidget = ViewerProperties.singleSelection().observe(cvTipotributacao);
		IObservableValue<Object> tipoTributacaoObserveValue = PojoProperties.value("tipoTributacao").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(comboValueTipoTributacaoObserveWidget, tipoTributacaoObserveValue, null, null);

		// The issuer fields read nested prestador properties, and the city and state go through
		// municipio.
		IObservableValue<String> textEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresa);
		IObservableValue<Object> nomeEmpresaObserveValue = PojoProperties.value("prestador.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(textEmpresaObserveWidget, nomeEmpresaObserveValue, null, null);

		IObservableValue<String> cnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpj);
		IObservableValue<Object> cnpjObserveValue = PojoProperties.value("prestador.cpfCnpj").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(cnpjObserveWidget, cnpjObserveValue, null, null);

		IObservableValue<String> inscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadual);
		IObservableValue<Object> inscricaoEstadualObserveValue = PojoProperties.value("prestador.inscricaoEstadual").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(inscricaoEstadualObserveWidget, inscricaoEstadualObserveValue, null, null);

		IObservableValue<String> enderecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEndereco);
		IObservableValue<Object> enderecoObserveValue = PojoProperties.value("prestador.endereco").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(enderecoObserveWidget, enderecoObserveValue, null, null);

		IObservableValue<String> bairroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBairro);
		IObservableValue<Object> bairroObserveValue = PojoProperties.value("prestador.bairro").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(bairroObserveWidget, bairroObserveValue, null, null);

		IObservableValue<String> cepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue<Object> cepObserveValue = PojoProperties.value("prestador.cep").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(cepObserveWidget, cepObserveValue, null, null);

		IObservableValue<String> cidadeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCidade);
		IObservableValue<Object> cidadeObserveValue = PojoProperties.value("prestador.municipio.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(cidadeObserveWidget, cidadeObserveValue, null, null);

		IObservableValue<String> ufObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUFEnderecoEmpresa);
		IObservableValue<Object> ufObserveValue = PojoProperties.value(NotaFiscalServico.class, "prestador.municipio.estado.sigla").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(ufObserveWidget, ufObserveValue, null, null);

		IObservableValue<String> tomadorNomeEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresaTomador);
		// The taker name field shows tomador.nomeFantasia.
		IObservableValue<Object> tomadorrazaoSocialObserveValue = PojoProperties.value("tomador.nomeFantasia").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(tomadorNomeEmpresaObserveWidget, tomadorrazaoSocialObserveValue, null, null);

		IObservableValue<String> tomadorCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpjTomador);
		IObservableValue<Object> tomadorCnpjObserveValue = PojoProperties.value("tomador.cpfCnpj").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(tomadorCnpjObserveWidget, tomadorCnpjObserveValue, null, null);

		IObservableValue<String> tomadorInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadualTomador);
		IObservableValue<Object> tomadorInscricaoEstadualObserveValue = PojoProperties.value("tomador.inscricaoEstadual").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(tomadorInscricaoEstadualObserveWidget, tomadorInscricaoEstadualObserveValue, null, null);

		// Total labels are bound through DataBindHelper's money converters, so they show formatted
		// amounts of the BigDecimal totals.
		IObservableValue<String> lblValorTotalNFSeObserveWidget = WidgetProperties.text().observe(lblTotalNFSe);
		IObservableValue<Object> lblValorTotalNFSeObserveValue = PojoProperties.value("valorLiquidoRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblValorTotalNFSeObserveWidget, lblValorTotalNFSeObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> lblValorTotalPagoObserveWidget = WidgetProperties.text().observe(lblTotalPago);
		IObservableValue<Object> lblValorTotalPagoObserveValue = PojoProperties.value("valorTotalPago").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblValorTotalPagoObserveWidget, lblValorTotalPagoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> lblTrocoObserveWidget = WidgetProperties.text().observe(lblTroco);
		IObservableValue<Object> lblTrocoObserveValue = PojoProperties.value("troco").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblTrocoObserveWidget, lblTrocoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> lblValorTotalIssObserveWidget = WidgetProperties.text().observe(lblTotalIss);
		IObservableValue<Object> lblValorTotalIssObserveValue = PojoProperties.value("valorTotalIss").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblValorTotalIssObserveWidget, lblValorTotalIssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		// The tax description is bound to descricaoImposto. recalcularItem writes the approximate
		// tax text into this property.
		IObservableValue<String> outrosInformacoesObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoImposto);
		IObservableValue<Object> outrosInformacoesObserveValue = PojoProperties.value("descricaoImposto").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(outrosInformacoesObserveWidget, outrosInformacoesObserveValue, null, null);

		// The same three-part municipality test as in addComponents, because
		// txtInformacaoAdicional exists only when it holds.
		if (EmpresaHelper.getParametrosEmpresaLogada() != null && EmpresaHelper.getEstadoEmpresaLogada().isSaoPaulo() && EmpresaHelper.getParametrosEmpresaLogada().getEmpresa().getMunicipio().getNome()
				.equalsIgnoreCase("Ribeirão Preto")) {
			IObservableValue<String> informacaoAdicionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInformacaoAdicional);
			IObservableValue<Object> informacaoAdicionalObserveValue = PojoProperties.value("informacoesAdicionais").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(informacaoAdicionalObserveWidget, informacaoAdicionalObserveValue, null, null);
		}

		// These two-way bindings with decimal converters are why the focus handlers for the
		// withheld taxes can read the typed rate or amount straight from the model.
		IObservableValue<String> aliquotaCofinsObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaCofins);
		IObservableValue<Object> aliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofinsRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaCofinsObserveWidget, aliquotaCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorCofinsObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCofins);
		IObservableValue<Object> valorCofinsObserveValue = PojoProperties.value("valorCofinsRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorCofinsObserveWidget, valorCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaInssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaInss);
		IObservableValue<Object> aliquotaInssObserveValue = PojoProperties.value("aliquotaInssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaInssObserveWidget, aliquotaInssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorInssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorInss);
		IObservableValue<Object> valorInssObserveValue = PojoProperties.value("valorInssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorInssObserveWidget, valorInssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaCsllObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaCsll);
		IObservableValue<Object> aliquotaCsllObserveValue = PojoProperties.value("aliquotaCsllRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaCsllObserveWidget, aliquotaCsllObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorCsllObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCsll);
		IObservableValue<Object> valorCsllObserveValue = PojoProperties.value("valorCsllRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorCsllObserveWidget, valorCsllObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaPisObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaPis);
		IObservableValue<Object> aliquotaPisObserveValue = PojoProperties.value("aliquotaPisRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaPisObserveWidget, aliquotaPisObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorPisObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorPis);
		IObservableValue<Object> valorPisObserveValue = PojoProperties.value("valorPisRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorPisObserveWidget, valorPisObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaIrpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIrpf);
		IObservableValue<Object> aliquotaIrpfObserveValue = PojoProperties.value("aliquotaIrpfRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaIrpfObserveWidget, aliquotaIrpfObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorIrpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIrpf);
		IObservableValue<Object> valorIrpfObserveValue = PojoProperties.value("valorIrpfRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorIrpfObserveWidget, valorIrpfObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaIssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIss);
		IObservableValue<Object> aliquotaIssObserveValue = PojoProperties.value("aliquotaIssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaIssObserveWidget, aliquotaIssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorIssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIss);
		IObservableValue<Object> valorIssObserveValue = PojoProperties.value("valorIssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorIssObserveWidget, valorIssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		// The checkboxes are bound by selection to the issRetido and impostosRetido flags. Their
		// handlers also set these flags directly.
		IObservableValue<Boolean> selectionIssRetidoObserveWidget = WidgetProperties.selection().observe(btnIssRetido);
		IObservableValue<Object> issRetidoObserveValue = PojoProperties.value("issRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(selectionIssRetidoObserveWidget, issRetidoObserveValue, null, null);

		IObservableValue<Boolean> selectionImpostosRetidosObserveWidget = WidgetProperties.selection().observe(btnImpostosRetidos);
		IObservableValue<Object> impostosRetidosObserveValue = PojoProperties.value("impostosRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(selectionImpostosRetidosObserveWidget, impostosRetidosObserveValue, null, null);

		IObservableValue<Color> foregroundSctnTrocoObserveWidget = WidgetProperties.foreground().observe(sctnTroco);
		// Observes this editor itself, so getNameLabelTroco runs on every rebind and updates both
		// the section color and its title.
		IObservableValue<Object> colorLabelTrocoObserveValue = PojoProperties.value("nameLabelTroco").observe(this);
		bindingContext.bindValue(foregroundSctnTrocoObserveWidget, colorLabelTrocoObserveValue, null, null);

		// Shows funcionario.nome, replacing the code-and-name text the selection button writes.
		IObservableValue<String> textFuncionarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFuncionario);
		IObservableValue<Object> textFuncionarioObserveValue = PojoProperties.value("funcionario.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(textFuncionarioObserveWidget, textFuncionarioObserveValue, null, null);

		// The optional combos are bound only if they were created and are not disposed.
		if (cvOperacao != null && !cvOperacao.getCombo().isDisposed()) {
			IObservableValue<Object> selectionOperacaoObserveWidget = ViewerProperties.singleSelection().observe(cvOperacao);
			IObservableValue<Object> operacaoObserveValue = PojoProperties.value("tipoOperacaoDSF").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(selectionOperacaoObserveWidget, operacaoObserveValue, null, null);
		}

		if (cvExigibilidadeIss != null && !cvExigibilidadeIss.getCombo().isDisposed()) {
			IObservableValue<Object> selectionExigibilidadeIssObserveWidget = ViewerProperties.singleSelection().observe(cvExigibilidadeIss);
			IObservableValue<Object> exigibilidadeIssObserveValue = PojoProperties.value("exigibilidadeIss").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(selectionExigibilidadeIssObserveWidget, exigibilidadeIssObserveValue, null, null);
		}

		IObservableValue<Boolean> incentivoFiscalObserveWidget = WidgetProperties.selection().observe(btnIncentivoFiscal);
		IObservableValue<Object> incentivoFiscalObserveValue = PojoProperties.value("incentivoFiscal").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(incentivoFiscalObserveWidget, incentivoFiscalObserveValue, null, null);

		IObservableValue<Boolean> incentivadorCulturalObserveWidget = WidgetProperties.selection().observe(btnIncentivadorCultural);
		IObservableValue<Object> incentivadorCulturalObserveValue = PojoProperties.value("incentivadorCultural").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(incentivadorCulturalObserveWidget, incentivadorCulturalObserveValue, null, null);

		// -------------------------- Forma Pagamento --------------------------------------
		tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		// The payment viewer receives an observable list of the note's formasPagamentos each time
		// the bindings are rebuilt.
		tvFormaPagamento.setInput(PojoProperties.list("formasPagamentos").observe(notaFiscalViewModel.getNotaFiscalServico()));

		// -------------------------- Endereço Tomador --------------------------------------
		bindingEnderecoTomador(bindingContext);

		// -------------------------- Serviços --------------------------------------
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
			// In multi-item mode, the table observes the itensServico list, so items added,
			// removed or sorted in the model show up in the viewer.
			tvServicos.setContentProvider(new ObservableListContentProvider());
			tvServicos.setInput(PojoProperties.list("itensServico").observe(notaFiscalViewModel.getNotaFiscalServico()));
		} else {
			// In single-item mode, the single item's fields are bound instead of the table.
			bindingItemServicoUnitario(bindingContext);
		}

		// The same context is also left in the field, where initDataBindingEnableDisable picks it
		// up.
		return bindingContext;
	}

	/**
	 * Adds enabled-state bindings to the context that initDataBinding just created. It reads the
	 * field rather than a parameter, so it must always run after initDataBinding, as
	 * updateDataBind does.
	 */
	protected DataBindingContext initDataBindingEnableDisable() {
		// The view model's computed property notaLiberadaEdicaoOrImpostoRetido decides whether the
		// ten withheld-tax rate and amount fields can be edited.
		IObservableValue impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue = PojoProperties.value("notaLiberadaEdicaoOrImpostoRetido").observe(notaFiscalViewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaCofins), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaIrpf), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorCsll), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorCofins), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaInss), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorInss), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaPis), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorPis), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorIrpf), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaCsll), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);


	// One notaLiberadaEdicao observable drives the header controls, the payment table, the tax
	// checkboxes, the tax description, the taker and payment buttons, and the inherited save
	// button.
	IObservableValue notaLiberadaEdicaoServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicao").observe(notaFiscalViewModel);
	bindingContext.bindValue(WidgetProperties.enabled().observe(comboTipoTributacao), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(table), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnImpostosRetidos), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnIssRetido), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(txtDescricaoImposto), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnCliente), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	// btnSalvar is not declared here; it comes from VelvonorEditor. Its enabled state follows
	// the same notaLiberadaEdicao flag as the other header controls.
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnSalvar), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	// The remove-payment button follows notaLiberadaEdicaoOrSemFormaPagamento.
	IObservableValue btnRemoverPagamentoServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicaoOrSemFormaPagamento").observe(notaFiscalViewModel);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverPagto), btnRemoverPagamentoServiceNfseObserveValue, null, null);
	// btnPagamento is bound a second time, here to notaLiberadaEdicaoOrHasPagamento.
	IObservableValue btnPagamentoServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicaoOrHasPagamento").observe(notaFiscalViewModel);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), btnPagamentoServiceNfseObserveValue, null, null);
	// Multi-item mode binds the service table and its buttons. Single-item mode instead binds the
	// deduction fields, whose enabled state follows the item's deducaoIss flag.
	if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableServicos), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnServico), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		IObservableValue btnRemoverItensServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicaoOrSemItens").observe(notaFiscalViewModel);
		// The remove-service button follows notaLiberadaEdicaoOrSemItens, and btnServico also
		// follows liberadoInserirServico.
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverServico), btnRemoverItensServiceNfseObserveValue, null, null);
		IObservableValue btnServicoServiceNfseObserveValue = PojoProperties.value("liberadoInserirServico").observe(notaFiscalViewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnServico), btnServicoServiceNfseObserveValue, null, null);

	} else {
		// The observable is made on itemNotaUnitaria, so the single item must already be set when
		// this runs.
		IObservableValue deducaoItemServicoUnitarioEdicaoServiceNfseObserveValue = PojoProperties.value("deducaoIss").observe(itemNotaUnitaria);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtItemServicoValorDeducao), deducaoItemServicoUnitarioEdicaoServiceNfseObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtItemServicoDeducao), deducaoItemServicoUnitarioEdicaoServiceNfseObserveValue, null, null);
	}
	return bindingContext;
	}

	/**
	 * Getters and setters for the two view models. Replacing notaFiscalViewModel after the form
	 * has been built leaves the existing bindings attached to the old model until the next
	 * updateDataBind.
	 */
	public NotaFiscalServicoViewModel getNotaFiscalViewModel() {
		return notaFiscalViewModel;
	}

	public void setNotaFiscalViewModel(NotaFiscalServicoViewModel notaFiscalViewModel) {
		this.notaFiscalViewModel = notaFiscalViewModel;
	}

	public ItemNotaFiscalServicoViewModel getItemNotaViewModel() {
		return itemNotaViewModel;
	}

	public void setItemNotaViewModel(ItemNotaFiscalServicoViewModel itemNotaViewModel) {
		this.itemNotaViewModel = itemNotaViewModel;
	}

	/**
	 * The service-order reference loaded from the editor input in init.
	 */
	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}


	/**
	 * Chooses the address source once for each binding pass: the note's enderecoTomador when it is
	 * set, otherwise the tomador's own address. After the taker or address changes, updateDataBind
	 * must run again for the fields to switch source.
	 */
	private void bindingEnderecoTomador(DataBindingContext bindingContext) {
		// Binds to the invoice's own taker address when one is set, otherwise to the taker's address
		boolean isEnderecoSecundario = notaFiscalViewModel.getNotaFiscalServico().getEnderecoTomador() != null;
		// text(0) observes no widget events, so the address fields only receive values from the
		// model and never write them back.
		IObservableValue observeTextTxtTomadorEnderecoObserveWidget = WidgetProperties.text(0).observe(txtEnderecoTomador);
		IObservableValue tomadorenderecoServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(isEnderecoSecundario ?"enderecoTomador.endereco" : "tomador.endereco").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorEnderecoObserveWidget, tomadorenderecoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtTomadorBairroObserveWidget = WidgetProperties.text(0).observe(txtBairroTomador);
		IObservableValue tomadorbairroServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(isEnderecoSecundario ?"enderecoTomador.bairro" : "tomador.bairro").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorBairroObserveWidget, tomadorbairroServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtTomadorCepObserveWidget = WidgetProperties.text(0).observe(txtCepTomador);
		IObservableValue tomadorcepServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(isEnderecoSecundario ?"enderecoTomador.cep" : "tomador.cep").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorCepObserveWidget, tomadorcepServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtTomadorCidadeObserveWidget = WidgetProperties.text(0).observe(txtCidadeTomador);
		IObservableValue tomadormunicipionomeServiceNfsegetNotaFiscalServicoObserveValue =
				PojoProperties.value(NotaFiscalServico.class, isEnderecoSecundario ? "enderecoTomador.municipio.nome" :"tomador.municipio.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorCidadeObserveWidget, tomadormunicipionomeServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtTomadorUFEnderecoEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUFEnderecoEmpresaTomador);
		IObservableValue tomadormunicipioestadosiglaServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(NotaFiscalServico.class,  isEnderecoSecundario ?"enderecoTomador.municipio.estado.sigla" :"tomador.municipio.estado.sigla").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorUFEnderecoEmpresaObserveWidget, tomadormunicipioestadosiglaServiceNfsegetNotaFiscalServicoObserveValue, null, null);
	}

	
	
	/**
	 * Binds the single-service form to itemNotaUnitaria, so the item must be set before this runs.
	 * The money fields use the decimal converters. Service codes, activity code and CNAE are
	 * display-only, and CNAE is read from the note.
	 */
	private void bindingItemServicoUnitario(DataBindingContext bindingContext) {

		// These bindings react to SWT.Modify, so by the time a field's focus-lost handler calls
		// atualizarItemUnitario, the item already holds the typed value.
		IObservableValue observeTextTxtItemServicoValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoValor);
		IObservableValue valorServicogetNotaFiscalServicoObserveValue = 
				PojoProperties.value("valorServico").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoValorObserveWidget, valorServicogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoBaseCalculoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoBaseCalculo);
		IObservableValue valorBaseCalculogetNotaFiscalServicoObserveValue = 
				PojoProperties.value("valorBaseCalculo").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoBaseCalculoObserveWidget, valorBaseCalculogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoDesconto);
		IObservableValue valorDescontogetNotaFiscalServicoObserveValue =
				PojoProperties.value("valorDesconto").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoDescontoObserveWidget, valorDescontogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoAliquotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoAliquota);
		IObservableValue aliquotagetNotaFiscalServicoObserveValue = 
				PojoProperties.value("aliquota").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoAliquotaObserveWidget, aliquotagetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		// The deduction checkbox is bound to deducaoIss in both directions, in addition to its own
		// selection handler, which clears the deduction fields.
		IObservableValue observeSelectionBtnDeducaoIssObserveWidget = WidgetProperties.selection().observe(btnDeducao);
		IObservableValue issRetidoServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value("deducaoIss").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeSelectionBtnDeducaoIssObserveWidget, issRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtItemServicoDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoDescricao);
		IObservableValue descricaoItemServicoNotaFiscalServicoObserveValue =
				PojoProperties.value("descricaoServico").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoDescricaoObserveWidget, descricaoItemServicoNotaFiscalServicoObserveValue, null, null);

		IObservableValue observeTextTxtItemServicoValorDeducaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoValorDeducao);
		IObservableValue valorDeducaogetNotaFiscalServicoObserveValue = 
				PojoProperties.value("valorDeducao").observe(itemNotaUnitaria);
			bindingContext.bindValue(observeTextTxtItemServicoValorDeducaoObserveWidget, valorDeducaogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoJustificativaDeducaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoDeducao);
		IObservableValue justificativaDeducaoItemServicoNotaFiscalServicoObserveValue = 
				PojoProperties.value("justificativaDeducao").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoJustificativaDeducaoObserveWidget, justificativaDeducaoItemServicoNotaFiscalServicoObserveValue, null, null);
		// The NFS-e service and sub-service codes are read through the item's servico, so they
		// change when changeServicoItemUnitario assigns a new service.
		IObservableValue observeTextTxtItemServicoServicoNFSeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtItemServicoServicoNFSe);
		IObservableValue servicoNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value("servico.codigoServicoNfse").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoServicoNFSeObserveWidget, servicoNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtItemSubServicoServicoNFSeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtItemServicoSubServicoNFSe);
		IObservableValue subServicoNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value("servico.codigoSubServicoNfse").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemSubServicoServicoNFSeObserveWidget, subServicoNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtItemServicoCodigoAtividadeNFSeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtItemServicoCodigoAtividade);
		IObservableValue codigoAtividadeGetNotaFiscalServicoObserveValue = 
		PojoProperties.value("servico.codigoAtividade").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoCodigoAtividadeNFSeObserveWidget, codigoAtividadeGetNotaFiscalServicoObserveValue, null, null);
		// The CNAE field observes codigoCnae on the note, which is where the CNAE search button
		// and the default from the company's list store it.
		IObservableValue observeTexttxtItemServicoCnaeNFSeObserveWidget  = WidgetProperties.text(SWT.NONE).observe(txtItemServicoCnae);
		IObservableValue codigoCnaeGetNotaFiscalServicoObserveValue = 
				PojoProperties.value("codigoCnae").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTexttxtItemServicoCnaeNFSeObserveWidget, codigoCnaeGetNotaFiscalServicoObserveValue, null, null);
	}

}
