/*
 * Lets a user create, edit or (read-only) view a future payable or receivable entry, binding SWT
 * widgets to one ContaPagarReceber model through JFace data binding. createDialogArea builds the
 * fixed fields and then every origin-specific section. ativarDesativarGrupos disposes all of those
 * sections, rebuilds only the one whose description matches the model's origin, and calls
 * initDataBinding again so the bindings follow the widgets that now exist. Lookup fields (grupo,
 * origem, natureza, conta, pagador) write the chosen object straight into the model, on Enter/Tab
 * with a typed code or through an F2 or button search dialog. okPressed validates the entry,
 * records field-change history for edits, turns the entry into one or more installments, saves
 * them through the view model and, for receivables with a client, prints promissory notes. The
 * model, the parcelas and contasPagarReceber lists, bindingContext and the shared
 * dateChooserDataEmissao are state that all these steps read and replace.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoDespesaReceitaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NaturezaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.CampoHistoricoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberBorderedTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings("restriction")
public class LancamentoProvisaoContaDialog extends VelvonorDialog
{
	/**
	 * Used by okPressed to log a successful save and to log the exception when saving fails.
	 */
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Every label, text, button, section and section composite in the dialog is created or adapted
	 * through this toolkit, so they all share its look and border painting.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Replaced on every initDataBinding call, which stores the new context here itself. The
	 * txtClifor key listener and the autocomplete call updateModels on it, so a binding must
	 * already exist before the user types a client.
	 */
	DataBindingContext bindingContext;

	public static final String ID = "br.com.velvonor.ecf.telas.dialogs.LancamentoProvisaoContaDialog";

	private Composite container;
	/**
	 * Serves several roles: it supplies the next document number and the next installment-group
	 * number, and it receives the final list of entries in okPressed, where it adds provision
	 * history and saves them.
	 */
	private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
	/**
	 * Loaded once when the dialog is constructed. Each key is the exact text a client is shown
	 * with in txtClifor, and each value is that client's id, which is passed to
	 * ClienteFornecedorService.find.
	 */
	private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
	private Text txtObservacao;
	private Text txtNatureza;
	private Text txtNumNfe;
	private Text txtNossoNumero;
	private Text txtGrupo;
	private Text txtClifor;
	private Text txtNumeroDocumento;
	private Text txtDuplicataNumero;
	private Text txtParcelas;
	private Text txtFormaPgto;
	private Text txtNumNfce;
	private Text txtFormaPgtoAux;
	private Text txtNumAux;
	private Text txtNumOrdem;
	private Text txtConta;
	private Text txtOrigem;
	private Text txtNumNfse;

	/**
	 * Holds the installment count. The txtParcelas modify listener updates it (0 when the text is
	 * blank), as do its focus-lost handler and gerarParcelas. It is handed to the installment
	 * dialog.
	 */
	private int qtParcelas = 0;
	/**
	 * The single model edited by the dialog. Every binding, lookup and validation reads or writes
	 * this object, and installments are copied from it.
	 */
	private ContaPagarReceber contaPagarReceber;
	/**
	 * Holds the entries saved when no generated installments exist: the edited entry itself, or
	 * the one copy built by gerarParcelas. It also selects which list gets printed as promissory
	 * notes.
	 */
	private List<ContaPagarReceber> contasPagarReceber;
	/**
	 * Holds the installments returned by the installment dialog. When it is non-empty, okPressed
	 * saves it instead of contasPagarReceber. The Limpar button empties it.
	 */
	private List<ContaPagarReceber> parcelas = Lists.newArrayList();
	/**
	 * Holds one history entry per CampoHistoricoContaPagarReceberEnum constant, built in the
	 * constructors. When an existing entry is saved, okPressed compares each one with the model to
	 * find changed fields.
	 */
	private List<HistoricoContaPagarReceber> historicos = Lists.newArrayList();

	private Section sctnBoleto;
	private Section sctnNfe;
	private Section sctnNfce;
	private Section sctnNfse;
	private Section sctnAuxiliar;
	private Section sctnOrdemServico;
	private Composite compositeNfce;
	private Composite compositeOrdemServico;
	private Composite compositeNfe;
	private Composite compositeNfse;
	private Composite compositeBoleto;
	private Composite compositeAuxiliar;
	private Button btnSelecionarGrupo;
	private Button btnSelecionarNatureza;
	private Button btnSelecionarClifor;
	private Button btnGerarVisualizarParcelas;
	private Button btnSelecionarConta;
	private Button btnSelecionarOrigem;
	private Button btnLimparParcelas;

	private Section sctnOutros;
	private Composite compositeOutros;
	private Text txtNumOutros;
	private Label lblNome;
	private Text txtNome;
	private Label lblEndereco;
	private Text txtEndereco;
	/**
	 * When true the dialog is a read-only view: almost every input is built disabled and the OK
	 * button is disabled at the end of createDialogArea.
	 */
	private boolean contaBaixada;
	/**
	 * Shared by the origin sections. Each grupo* method (except grupoAuxiliarVenda) and setOrigem
	 * reassign it to the chooser they create, so after a rebuild it refers to the chooser of the
	 * last section built. After a rebuild for Auxiliar de Venda, which has no chooser, it still
	 * refers to an earlier, already disposed chooser.
	 */
	private DateChooserComboAdapter dateChooserDataEmissao;
	private DateChooserComboAdapter dateChooserDataVencimento;
	private Text txtValor;
	private Button btnInfoCliente;
	private Button btnAPagar;
	private Button btnAReceber;

	/**
	 * Opens the dialog for a new, empty entry. carregarHistorico must run after the model is
	 * assigned, because each history entry is built from that model. Only this constructor sets
	 * the DIALOG_TRIM shell style.
	 */
	public LancamentoProvisaoContaDialog()
	{
		super(true);
		this.contaPagarReceber = new ContaPagarReceber();
		this.contasPagarReceber = Lists.newArrayList();
		carregarHistorico();
		setShellStyle(SWT.DIALOG_TRIM);
	}

	/**
	 * Opens the dialog for an existing entry in editable mode. contaBaixada keeps its default of
	 * false.
	 */
	public LancamentoProvisaoContaDialog(ContaPagarReceber conta)
	{
		super(true);
		this.contaPagarReceber = conta;
		this.contasPagarReceber = Lists.newArrayList();
		carregarHistorico();
	}

	/**
	 * contaBaixada is assigned here, before the dialog area is created, because every widget reads
	 * it when enabling itself.
	 */
	public LancamentoProvisaoContaDialog(ContaPagarReceber conta, boolean contaBaixada)
	{
		super(true);
		this.contaPagarReceber = conta;
		this.contasPagarReceber = Lists.newArrayList();
		this.contaBaixada = contaBaixada;

		carregarHistorico();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) composite.getLayout();
		gridLayout.marginHeight = 0;
		// compositeNfe holds the dialog area only until grupoNfe, called further down, replaces it
		// with the NF-e composite. ativarDesativarGrupos disposes whatever compositeNfe holds, so
		// grupoNfe must run before the first rebuild.
		this.compositeNfe = composite;

		container = new Composite(composite, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginHeight = 0;
		container.setLayout(gl_container);

		formToolkit.paintBordersFor(container);
		GridData gdcontainer = new GridData(GridData.FILL_BOTH);
		gdcontainer.widthHint = 582;
		gdcontainer.heightHint = 470;
		container.setLayoutData(gdcontainer);

		Composite tipo = new Composite(container, SWT.NONE);
		tipo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		tipo.setLayout(new GridLayout(2, false));
		formToolkit.paintBordersFor(tipo);

		Label lblTipo = new Label(tipo, SWT.NONE);
		lblTipo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		new Label(tipo, SWT.NONE);

		// The two radio buttons set the model's tipo. The tipo decides which natureza types the
		// lookups accept and which natureza list the search dialog offers.
		btnAPagar = new Button(tipo, SWT.RADIO);
		btnAPagar.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Rebuilds the origin sections and the bindings before the new tipo is stored in
				// the model.
				ativarDesativarGrupos();
				contaPagarReceber.setTipo(PagarReceberEnum.PAGAR);
			}
		});
		this.btnAPagar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.btnAPagar.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 10, SWT.BOLD));
		formToolkit.adapt(this.btnAPagar, true, true);
		this.btnAPagar.setText("À PAGAR");
		btnAPagar.setForeground(SWTResourceManager.getColor(122, 10, 25));
		// Neither tipo radio button can be changed on a settled (baixada) entry.
		btnAPagar.setEnabled(!contaBaixada);

		this.btnAReceber = new Button(tipo, SWT.RADIO);
		btnAReceber.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				ativarDesativarGrupos();
				contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
			}
		});
		this.btnAReceber.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.btnAReceber.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 10, SWT.BOLD));
		formToolkit.adapt(btnAReceber, true, true);
		this.btnAReceber.setText("À RECEBER");
		btnAReceber.setForeground(SWTResourceManager.getColor(0, 53, 1));
		btnAReceber.setEnabled(!contaBaixada);

		// The model's tipo must be set before the dialog area is built, because getTipo is
		// dereferenced here. If the tipo is neither value, no radio button starts selected.
		if (contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER))
		{
			this.btnAReceber.setSelection(true);
		}
		else if (contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR))
		{
			this.btnAPagar.setSelection(true);
		}

		Composite compositeNDocumento = new Composite(container, SWT.NONE);
		compositeNDocumento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_compositeNDocumento = new GridLayout(1, false);
		gl_compositeNDocumento.verticalSpacing = 2;
		compositeNDocumento.setLayout(gl_compositeNDocumento);
		formToolkit.paintBordersFor(compositeNDocumento);

		Label lblNumDoc = new Label(compositeNDocumento, 1);
		lblNumDoc.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblNumDoc, true, true);
		lblNumDoc.setText("Nº Documento");

		txtNumeroDocumento = new Text(compositeNDocumento, SWT.BORDER);
		txtNumeroDocumento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// Always disabled. The document number only appears here through the numeroDocumento
		// binding, whose value setOrigem assigns for new entries.
		txtNumeroDocumento.setEnabled(false);
		formToolkit.adapt(txtNumeroDocumento, true, true);
		txtNumeroDocumento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite compositeGrupo = new Composite(container, SWT.NONE);
		compositeGrupo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_compositeGrupo = new GridLayout(2, false);
		gl_compositeGrupo.verticalSpacing = 2;
		gl_compositeGrupo.marginHeight = 0;
		compositeGrupo.setLayout(gl_compositeGrupo);
		formToolkit.paintBordersFor(compositeGrupo);

		Label lblGrupo = new Label(compositeGrupo, 1);
		lblGrupo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblGrupo.setText("Grupo");
		formToolkit.adapt(lblGrupo, true, true);
		new Label(compositeGrupo, SWT.NONE);

		txtGrupo = new Text(compositeGrupo, SWT.BORDER);
		txtGrupo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		// Pressing F2 in the grupo field opens the group search dialog instead of a code lookup.
		txtGrupo.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.keyCode == SWT.F2)
				{
					selecionarGrupoReceitaDespesa();
				}
			}
		});
		// Selecting all the text on focus lets a new code typed by the user replace the "code -
		// description" text shown by the binding.
		txtGrupo.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtGrupo.selectAll();
			}
		});
		// On Enter or Tab, the trimmed text is read as a numeric code. For example, "12" looks up
		// group 12: if found, it is stored in the model, shown as its code and description, and
		// focus moves to origem. If no group has that code, the model's group is cleared. Text
		// that is not a number shows an error and keeps focus here. Blank text clears the group.
		txtGrupo.addTraverseListener(e -> {
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.TAB)
			{
				String codigo = String.valueOf(txtGrupo.getText().trim());

				if (codigo != null && !codigo.isEmpty())
				{
					try
					{
						GrupoDespesaReceita grupo = new GrupoDespesaReceitaService().findByCodigo(new Long(codigo));
						if (grupo != null)
						{
							contaPagarReceber.setGrupoDespesaReceita(grupo);
							txtGrupo.setText(grupo.getCodigoDescricao());
							txtOrigem.forceFocus();
						}
						else
						{
							contaPagarReceber.setGrupoDespesaReceita(null);
						}
					}
					catch (NumberFormatException e1)
					{
						NotifierHelper.notifyErro("Ocorreu um erro", "Grupo informado é invalido");
						contaPagarReceber.setGrupoDespesaReceita(null);
						txtGrupo.forceFocus();
					}
				}
				else
				{

					contaPagarReceber.setGrupoDespesaReceita(null);
				}
			}
		});
		txtGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtGrupo, true, true);
		txtGrupo.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");
		txtGrupo.setEnabled(!contaBaixada);

		btnSelecionarGrupo = new Button(compositeGrupo, SWT.NONE);
		btnSelecionarGrupo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarGrupo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selecionarGrupoReceitaDespesa();

			}
		});
		btnSelecionarGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarGrupo, true, true);
		btnSelecionarGrupo.setEnabled(!contaBaixada);

		Composite compositeOrigem = new Composite(container, SWT.NONE);
		compositeOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_compositeOrigem = new GridLayout(2, false);
		gl_compositeOrigem.verticalSpacing = 2;
		gl_compositeOrigem.marginHeight = 0;
		compositeOrigem.setLayout(gl_compositeOrigem);
		formToolkit.paintBordersFor(compositeOrigem);

		Label lblOrigem = new Label(compositeOrigem, 1);
		lblOrigem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblOrigem.setText("Origem");
		formToolkit.adapt(lblOrigem, true, true);
		new Label(compositeOrigem, SWT.NONE);

		txtOrigem = new Text(compositeOrigem, SWT.BORDER);
		txtOrigem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtOrigem.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.keyCode == SWT.F2)
				{
					selecionarOrigem();
				}
			}
		});
		txtOrigem.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtOrigem.selectAll();
			}
		});
		// On Enter or Tab, a numeric code is looked up with Long.parseLong. Any exception,
		// including non-numeric text, only shows a warning. When no origin is found, the model
		// keeps its previous origin instead of clearing it, as the grupo field does.
		txtOrigem.addTraverseListener(e -> {
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.TAB)
			{
				String codigo = String.valueOf(txtOrigem.getText().trim());
				Origem origemSelecionada = null;
				OrigemService service = new OrigemService();

				if (codigo != null && !codigo.isEmpty())
				{
					try
					{
						origemSelecionada = service.findByCodigo(Long.parseLong(codigo));

						if (origemSelecionada != null)
						{
							contaPagarReceber.setOrigem(origemSelecionada);
							txtOrigem.setText(origemSelecionada.getNomeExibicao());
							txtNatureza.forceFocus();
						}
					}
					catch (Exception e1)
					{
						NotifierHelper.notifyWarn("Atenção!", "Não foi possivel encontrar a origem com os parametros informados!");
					}
				}

				// Both calls run even when the lookup fails. Rebinding pushes the model's origin
				// name back into the field, and ativarDesativarGrupos swaps in the section that
				// matches the model's current origin.
				bindingContext = initDataBinding();
				ativarDesativarGrupos();

			}
		});
		txtOrigem.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");
		txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtOrigem, true, true);
		txtOrigem.setEnabled(!contaBaixada);

		btnSelecionarOrigem = new Button(compositeOrigem, SWT.NONE);
		btnSelecionarOrigem.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		btnSelecionarOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSelecionarOrigem, true, true);
		btnSelecionarOrigem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Unlike the F2 path, the button also rebuilds the origin sections right away, so
				// the matching document fields appear as soon as an origin is chosen.
				selecionarOrigem();
				ativarDesativarGrupos();
			}
		});
		btnSelecionarOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarOrigem.setEnabled(!contaBaixada);

		Composite compositeCategoria = new Composite(container, SWT.NONE);
		compositeCategoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_compositeCategoria = new GridLayout(2, false);
		gl_compositeCategoria.verticalSpacing = 2;
		gl_compositeCategoria.marginHeight = 0;
		compositeCategoria.setLayout(gl_compositeCategoria);
		formToolkit.paintBordersFor(compositeCategoria);

		Label lblNatureza = new Label(compositeCategoria, 1);
		lblNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNatureza.setText("Categoria");
		formToolkit.adapt(lblNatureza, true, true);
		new Label(compositeCategoria, SWT.NONE);

		txtNatureza = new BorderedTextField(compositeCategoria, SWT.BORDER);
		txtNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtNatureza.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.keyCode == SWT.F2)
				{
					selecionarNaturezas();
				}
			}
		});

		txtNatureza.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtNatureza.selectAll();
			}
		});
		// On Enter or Tab, a numeric code is looked up. A natureza whose tipoNatureza is null is
		// always accepted. Otherwise a receivable requires RECEITA and a payable rejects RECEITA.
		// A rejected natureza leaves the model with none and returns without moving focus away.
		txtNatureza.addTraverseListener(e -> {
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.TAB)
			{
				String codigo = String.valueOf(txtNatureza.getText().trim());

				if (codigo != null && !codigo.isEmpty())
				{
					try
					{
						Natureza natureza = new NaturezaService().findByCodigo(new Long(codigo));

						if (natureza == null)
						{
							contaPagarReceber.setNatureza(null);
						}
						else
						{
							// Example: with tipo RECEBER and a natureza whose type is not RECEITA,
							// the first branch fires. With tipo PAGAR and a RECEITA natureza, the
							// second fires. Every other combination is stored.
							if (natureza.getTipoNatureza() != null && contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER) && !natureza.getTipoNatureza().equals(TipoNaturezaEnum.RECEITA))
							{
								NotifierHelper.notifyErro("Ocorreu um erro", "Para contas a receber somente é permitido naturezas do tipo receita.");
								contaPagarReceber.setNatureza(null);
								txtNatureza.forceFocus();
								return;
							}
							else if (natureza.getTipoNatureza() != null && contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR) && natureza.getTipoNatureza().equals(TipoNaturezaEnum.RECEITA))
							{
								NotifierHelper.notifyErro("Ocorreu um erro", "Para contas a pagar somente é permitido naturezas dos tipos dedução ou despesa/custo.");
								contaPagarReceber.setNatureza(null);
								txtNatureza.forceFocus();
								return;
							}
							else
							{
								contaPagarReceber.setNatureza(natureza);
								txtNatureza.setText(natureza.getCodigoDescricao());
								// Focus moves to the conta field, or to OK when the conta field is
								// disabled (read-only or locked after installments were
								// generated).
								if (txtConta.isEnabled())
								{
									txtConta.forceFocus();
								}
								else
								{
									buttonOk.forceFocus();
								}
							}
						}
					}
					catch (NumberFormatException e1)
					{
						NotifierHelper.notifyErro("Ocorreu um erro", "Natureza informada é invalida");
						txtNatureza.forceFocus();
						txtNatureza.selectAll();
					}
				}
				else
				{
					contaPagarReceber.setNatureza(null);
				}
			}
		});
		txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNatureza, true, true);
		txtNatureza.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");
		txtNatureza.setEnabled(!contaBaixada);

		btnSelecionarNatureza = new Button(compositeCategoria, SWT.NONE);
		btnSelecionarNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarNatureza.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selecionarNaturezas();

			}
		});
		btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarNatureza, true, true);
		btnSelecionarNatureza.setEnabled(!contaBaixada);

		Composite compositeConta = new Composite(container, SWT.NONE);
		compositeConta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_compositeConta = new GridLayout(2, false);
		gl_compositeConta.verticalSpacing = 2;
		gl_compositeConta.marginHeight = 0;
		compositeConta.setLayout(gl_compositeConta);
		formToolkit.paintBordersFor(compositeConta);

		Label lblConta = new Label(compositeConta, 1);
		lblConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblConta.setText("Conta");
		formToolkit.adapt(lblConta, true, true);
		new Label(compositeConta, SWT.NONE);

		txtConta = new Text(compositeConta, SWT.BORDER);
		txtConta.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtConta.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.keyCode == SWT.F2)
				{
					selecionarConta();
				}
			}
		});
		txtConta.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtConta.selectAll();
			}
		});
		// On Enter or Tab, the text is looked up as an account id only when it differs from the
		// current account's "code - description" text. This keeps a plain Tab through an already
		// chosen account from re-running the lookup. Blank text clears the account.
		txtConta.addTraverseListener(e -> {
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.TAB)
			{
				String codigo = String.valueOf(txtConta.getText().trim());

				if (codigo != null && !codigo.isEmpty())
				{
					if (contaPagarReceber.getContaBaixa() == null || (contaPagarReceber.getContaBaixa() != null
							&& !contaPagarReceber.getContaBaixa().getCodigoDescricao().equals(txtConta.getText().trim())))
					{
						try
						{
							final Conta conta = new ContaService().findContaByID(codigo);
							if (conta == null)
							{
								contaPagarReceber.setContaBaixa(null);
							}
							else
							{
								// Any account that is not a cash account must have a saldo
								// inicial. Otherwise it is refused with an error dialog, the
								// model's account is cleared, and the binding is rebuilt so the
								// field shows the cleared value.
								if (!conta.isContaCaixa() && conta.getSaldoInicial(conta) == null)
								{
									MessageHelper.openError(new StringBuilder("A conta  [ ").append(conta.getDescricao()).append(" ]").append(" não possui  saldo inicial.\n")
											.append("Informe o saldo inicial da conta para usá-la !").toString());
									contaPagarReceber.setContaBaixa(null);
									txtConta.forceFocus();
									bindingContext = initDataBinding();
									return;
								}
								contaPagarReceber.setContaBaixa(conta);
								setErrorMessage(null);
								txtClifor.forceFocus();
								txtClifor.selectAll();
							}

						}
						catch (NumberFormatException e1)
						{
							NotifierHelper.notifyErro("Ocorreu um erro", "Conta informada é invalida");
							contaPagarReceber.setContaBaixa(null);
							txtConta.forceFocus();
						}
					}
				}
				else
				{
					contaPagarReceber.setContaBaixa(null);
				}

				// Rebuilding the binding after every lookup writes the model's current account, or
				// none, back into the text field.
				bindingContext = initDataBinding();
			}

		});
		txtConta.setMessage("Informe o código e pressione Enter(↵) ou pressione F2 para fazer a busca!");
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtConta, true, true);
		txtConta.setEnabled(!contaBaixada);

		btnSelecionarConta = new Button(compositeConta, SWT.NONE);
		btnSelecionarConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSelecionarConta, true, true);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selecionarConta();
			}
		});
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarConta.setEnabled(!contaBaixada);

		Composite compositeClifor = new Composite(container, SWT.NONE);
		compositeClifor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout gl_compositeClifor = new GridLayout(3, false);
		gl_compositeClifor.verticalSpacing = 2;
		gl_compositeClifor.marginHeight = 0;
		compositeClifor.setLayout(gl_compositeClifor);
		formToolkit.paintBordersFor(compositeClifor);

		Label lblClifor = new Label(compositeClifor, 1);
		lblClifor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblClifor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		lblClifor.setText("Pagador/Recebedor");
		formToolkit.adapt(lblClifor, true, true);

		txtClifor = new BorderedTextField(compositeClifor, SWT.BORDER);
		txtClifor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtClifor.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtClifor.selectAll();
			}
		});
		// Runs on every key release. The whole current text is checked against mapCliente: an
		// exact match loads that client, fills the model's name and address and the two text
		// fields, pushes widget values into the model, and moves focus to the due date. Any text
		// that is not a key, including partial typing, clears the client, name and address on the
		// model.
		txtClifor.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.keyCode == SWT.F2)
				{
					selecionarClienteFornecedor();
				}
				if (mapCliente.containsKey(txtClifor.getText()))
				{
					if (!mapCliente.get(txtClifor.getText()).equals(contaPagarReceber.getClienteFornecedor()))
					{
						ClienteFornecedor cliFor = new ClienteFornecedorService().find(mapCliente.get(txtClifor.getText()));
						contaPagarReceber.setClienteFornecedor(cliFor);
						contaPagarReceber.setNomeClifor(contaPagarReceber.getClienteFornecedor().getNome());
						contaPagarReceber.setEnderecoClifor(contaPagarReceber.getClienteFornecedor().getEndereco());
						txtNome.setText(StringUtils.defaultString(contaPagarReceber.getNomeClifor()));
						txtEndereco.setText(StringUtils.defaultString(contaPagarReceber.getEnderecoClifor()));
						// updateModels copies the current widget values, including the name and
						// address just set, into the model. This needs bindingContext to be
						// non-null at this point.
						bindingContext.updateModels();
						dateChooserDataVencimento.forceFocus();
					}
				}
				else
				{
					contaPagarReceber.setClienteFornecedor(null);
					contaPagarReceber.setNomeClifor(null);
					contaPagarReceber.setEnderecoClifor(null);
				}
			}
		});

		txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtClifor.setEnabled(!contaBaixada);
		formToolkit.adapt(txtClifor, true, true);
		// When an autocomplete proposal is accepted and its content is a key of mapCliente, the
		// client is loaded by the id mapped to the field's text (which by now holds the proposal)
		// and copied into the model the same way as in the key listener. Focus then moves to the
		// value field.
		new SimpleAutoComplete(txtClifor, new ClienteFornecedorService().getCliForAutoComplete(), (IContentProposalListener) proposal -> {
			if (mapCliente.containsKey(proposal.getContent()) && !mapCliente.get(proposal.getContent()).equals(contaPagarReceber.getClienteFornecedor()))
			{
				ClienteFornecedor cliFor = new ClienteFornecedorService().find(mapCliente.get(txtClifor.getText()));
				contaPagarReceber.setClienteFornecedor(cliFor);
				contaPagarReceber.setNomeClifor(contaPagarReceber.getClienteFornecedor().getNome());
				contaPagarReceber.setEnderecoClifor(contaPagarReceber.getClienteFornecedor().getEndereco());
				txtNome.setText(contaPagarReceber.getNomeClifor());
				txtEndereco.setText(contaPagarReceber.getEnderecoClifor());
				bindingContext.updateModels();
				initDataBinding();
				txtValor.forceFocus();
			}
		});

		btnSelecionarClifor = new Button(compositeClifor, SWT.NONE);
		btnSelecionarClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSelecionarClifor, true, true);
		btnSelecionarClifor.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selecionarClienteFornecedor();
			}
		});
		btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarClifor.setEnabled(!contaBaixada);

		btnInfoCliente = new Button(compositeClifor, SWT.NONE);
		btnInfoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Shows the client's notes. openObservacaoClienteDialog does nothing while no
				// client is linked.
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfoCliente.setToolTipText("Mostrar observações do cliente");
		// At this point the field has just been created, and selecionarClienteFornecedor enables
		// the button once a client is picked from the search dialog.
		btnInfoCliente.setEnabled(!txtClifor.getText().isEmpty());

		Composite compositeNome = new Composite(container, SWT.NONE);
		compositeNome.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout gl_compositeNome = new GridLayout(1, false);
		gl_compositeNome.verticalSpacing = 2;
		gl_compositeNome.marginHeight = 0;
		compositeNome.setLayout(gl_compositeNome);
		formToolkit.paintBordersFor(compositeNome);

		this.lblNome = new Label(compositeNome, 1);
		this.lblNome.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		this.lblNome.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		this.lblNome.setText("Nome");

		txtNome = new Text(compositeNome, SWT.BORDER);
		txtNome.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNome, true, true);
		txtNome.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtNome.selectAll();
			}
		});
		txtNome.setEnabled(!contaBaixada);

		Composite compositeEndereco = new Composite(container, SWT.NONE);
		compositeEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout gl_compositeEndereco = new GridLayout(1, false);
		gl_compositeEndereco.verticalSpacing = 2;
		gl_compositeEndereco.marginHeight = 0;
		compositeEndereco.setLayout(gl_compositeEndereco);
		formToolkit.paintBordersFor(compositeEndereco);

		this.lblEndereco = new Label(compositeEndereco, SWT.NONE);
		this.lblEndereco.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		this.lblEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(lblEndereco, true, true);
		this.lblEndereco.setText("Endereço");

		txtEndereco = new Text(compositeEndereco, SWT.BORDER);
		txtEndereco.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEndereco, true, true);
		txtEndereco.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtEndereco.selectAll();
			}
		});
		txtEndereco.setEnabled(!contaBaixada);

		Composite compositeValorParcelas = new Composite(container, SWT.NONE);
		compositeValorParcelas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		GridLayout gl_compositeValorParcelas = new GridLayout(5, false);
		gl_compositeValorParcelas.verticalSpacing = 2;
		gl_compositeValorParcelas.marginHeight = 0;
		compositeValorParcelas.setLayout(gl_compositeValorParcelas);
		formToolkit.paintBordersFor(compositeValorParcelas);

		Label lblValor = new Label(compositeValorParcelas, 1);
		lblValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblValor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblValor.setText("Valor");
		formToolkit.adapt(lblValor, true, true);

		Label lblVencimento = new Label(compositeValorParcelas, 1);
		lblVencimento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblVencimento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblVencimento.setText("Data Venc.");
		formToolkit.adapt(lblVencimento, true, true);

		Label lblQtParcelas = new Label(compositeValorParcelas, SWT.NONE);
		lblQtParcelas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblQtParcelas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblQtParcelas.setText("Qtd de Parcelas");
		formToolkit.adapt(lblQtParcelas, true, true);
		new Label(compositeValorParcelas, SWT.NONE);
		new Label(compositeValorParcelas, SWT.NONE);

		// The value field starts at "0,00". The binding converts its text to the model's
		// BigDecimal valor with DataBindHelper converters on every modification.
		txtValor = new MoneyTextField(compositeValorParcelas);
		txtValor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtValor.setText("0,00");

		txtValor.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				txtValor.selectAll();
			}
		});
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValor, true, true);
		txtValor.setEnabled(!contaBaixada);

		// The due-date chooser starts from the model's date. initDataBinding then binds it two-way
		// to dataVencimento through DateChooserComboAdapterObservableValue.
		dateChooserDataVencimento = new DateChooserComboAdapter(compositeValorParcelas, SWT.BORDER, contaPagarReceber.getDataVencimento());
		dateChooserDataVencimento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dateChooserDataVencimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		dateChooserDataVencimento.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
		formToolkit.adapt(dateChooserDataVencimento, true, true);
		dateChooserDataVencimento.setEnabled(!contaBaixada);

		this.txtParcelas = new NumberBorderedTextField(compositeValorParcelas, SWT.BORDER);
		this.txtParcelas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		this.txtParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Recomputes qtParcelas on every edit, with blank text counting as 0. Generating
		// installments is enabled only for a count of 1 or more, on an entry not yet saved (no
		// id), and when the dialog is not read-only.
		this.txtParcelas.addModifyListener(e -> {
			qtParcelas = !StringUtils.isEmpty(txtParcelas.getText().trim()) ? Integer.parseInt(txtParcelas.getText().trim()) : 0;
			if (qtParcelas >= 1 && (contaPagarReceber == null || contaPagarReceber.getId() == null))
			{
				btnGerarVisualizarParcelas.setEnabled(!contaBaixada);
			}
			else
			{
				btnGerarVisualizarParcelas.setEnabled(false);
			}
		});
		// Leaving the field with a count above 1 opens the installment dialog right away, then
		// sends focus to OK. For example, typing "3" and tabbing out opens generation for 3
		// installments, while "1" does not. The getEnabled check keeps the dialog from reopening
		// once permitirEdicao(false) has locked the field.
		this.txtParcelas.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				try
				{
					if (!txtParcelas.getText().trim().isEmpty())
					{
						qtParcelas = Integer.parseInt(txtParcelas.getText().trim());
					}
					if (qtParcelas > 1 && txtParcelas.getEnabled())
					{
						btnGerarVisualizarParcelas.forceFocus();
						gerarVisualizarParcelas();
						buttonOk.forceFocus();
					}
				}
				catch (NumberFormatException e1)
				{
					// Only the focus-lost path catches a non-numeric count. The modify listener
					// above parses the same text without a catch.
					NotifierHelper.notifyWarn("Atenção!", "Informe apenas números na quantidade de parcelas");
				}
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				txtParcelas.selectAll();
			}

		});
		formToolkit.adapt(this.txtParcelas, true, true);

		btnGerarVisualizarParcelas = new Button(compositeValorParcelas, SWT.NONE);
		btnGerarVisualizarParcelas.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnGerarVisualizarParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnGerarVisualizarParcelas.setEnabled(false);
		formToolkit.adapt(btnGerarVisualizarParcelas, true, true);
		btnGerarVisualizarParcelas.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				gerarVisualizarParcelas();
			}
		});
		btnGerarVisualizarParcelas.setImage(ResourceManager.getPluginImage("funcoes/view16.png"));
		btnGerarVisualizarParcelas.setText("Gerar/Visualizar parcelas");

		btnLimparParcelas = new Button(compositeValorParcelas, SWT.NONE);
		btnLimparParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Drops the generated installments, resets the count to "1" (which fires the modify
		// listener and the nrParcela binding), and re-enables the fields that generation locked.
		btnLimparParcelas.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				parcelas = Lists.newArrayList();
				txtParcelas.setText("1");
				permitirEdicao(true);
			}
		});
		btnLimparParcelas.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparParcelas, true, true);

		Composite compositeObservacao = new Composite(container, SWT.NONE);
		compositeObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout gl_compositeObservacao = new GridLayout(1, false);
		gl_compositeObservacao.verticalSpacing = 2;
		gl_compositeObservacao.marginHeight = 0;
		compositeObservacao.setLayout(gl_compositeObservacao);
		formToolkit.paintBordersFor(compositeObservacao);

		Label lblObservao = new Label(compositeObservacao, 1);
		lblObservao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblObservao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblObservao.setText("Observação");
		formToolkit.adapt(lblObservao, true, true);

		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		txtObservacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_txtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_txtObservacao.minimumHeight = 70;
		txtObservacao.setLayoutData(gd_txtObservacao);
		// Limits the observation to 2000 characters.
		txtObservacao.setTextLimit(2000);
		formToolkit.adapt(txtObservacao, true, true);
		// In this multi-line field Tab would insert a tab character. The handler instead moves
		// focus to the next document field and cancels the key with doit=false. The auxiliary-sale
		// number comes first when that section is alive, then the emission date chooser if it is
		// not disposed, and otherwise OK.
		txtObservacao.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.keyCode == SWT.TAB)
				{
					if (sctnAuxiliar != null && !sctnAuxiliar.isDisposed())
					{
						txtNumAux.forceFocus();
					}
					else if (!dateChooserDataEmissao.isDisposed())
					{
						dateChooserDataEmissao.forceFocus();
					}
					else
					{
						buttonOk.forceFocus();
					}
					e.doit = false;
				}
			}
		});
		txtObservacao.setEnabled(!contaBaixada);

		// Every optional section is built once so that all their fields are non-null.
		// ativarDesativarGrupos then disposes all of them and rebuilds only the one for the
		// current origin. The null-free isDisposed checks on sctnOutros and sctnNfe in
		// initDataBinding depend on this first build.
		grupoNfe();
		grupoNfce();
		grupoNfse();
		grupoAuxiliarVenda();
		grupoOrdemServico();
		grupoBoleto();
		setOrigem();
		ativarDesativarGrupos();

		removeDefaultButtonOk();

		// An entry that already has an id cannot have its installments regenerated or cleared.
		if (this.contaPagarReceber != null && this.contaPagarReceber.getId() != null)
		{
			txtParcelas.setEnabled(false);
			btnGerarVisualizarParcelas.setEnabled(false);
			btnLimparParcelas.setEnabled(false);
		}

		// The settled (baixada) view can be looked at but never confirmed.
		if (this.contaBaixada)
		{
			disableButtonOk();
		}
		// Focus starts on grupo, the first step of the lookup chain grupo, origem, natureza,
		// conta, pagador, which the lookup handlers walk by forcing focus forward.
		txtGrupo.forceFocus();

		return container;
	}

	protected void openObservacaoClienteDialog()
	{
		if (this.contaPagarReceber.getClienteFornecedor() == null)
		{
			return;
		}

		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(this.contaPagarReceber.getClienteFornecedor());
		dialog.open();
	}

	/**
	 * Runs before the installment dialog opens. The checks run in order and the first failure is
	 * shown in a validation dialog and returns CANCEL_STATUS. The entry needs a client, due date,
	 * value and origin, plus the NF-e date and number when the origin is NF-e. validaNotaBoleto
	 * then adds the per-origin document checks.
	 */
	private IStatus validarContaParaParcelar()
	{
		try
		{
			validar(this.contaPagarReceber);

			if (this.contaPagarReceber.getClienteFornecedor() == null)
			{
				throw new ValidationException("Informe o cliente para gerar as parcelas", null);
			}
			if (this.contaPagarReceber.getDataVencimento() == null)
			{
				throw new ValidationException("Informe a data de vencimento para gerar as parcelas", null);
			}
			if (this.contaPagarReceber.getValor() == null)
			{
				throw new ValidationException("Informe a o valor da conta para gerar as parcelas", null);
			}
			// An origin must be chosen before installments can be generated.
			if (this.contaPagarReceber.getOrigem() == null)
			{
				throw new ValidationException("Informe a origem para gerar as parcelas", null);
			}
			if (this.contaPagarReceber.getOrigem().getDescricao().equals("NF-e"))
			{
				if (this.contaPagarReceber.getDtEmissaoNfe() == null)
				{
					throw new ValidationException("Informe a data de emissão da Nota Fiscal Eletrônica", null);
				}
				if (this.contaPagarReceber.getNumeroNfe() == null)
				{
					throw new ValidationException("Informe o número da Nota Fiscal Eletrônica", null);
				}
			}

			validaNotaBoleto();
		}
		catch (ValidationException e)
		{
			showValidationDialog("Erro ao gerar as parcelas", e.getMessage());
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns without doing anything when validation fails. With installments already generated,
	 * the installment dialog is reopened with them so they can be reviewed or edited. Otherwise it
	 * starts from the model and qtParcelas. The result replaces parcelas.
	 */
	private void gerarVisualizarParcelas()
	{
		if (!validarContaParaParcelar().isOK())
		{
			return;
		}

		if (this.parcelas != null && !this.parcelas.isEmpty())
		{
			this.parcelas = DialogHelper.openParcelamentoContaPagarReceber(this.contaPagarReceber, this.qtParcelas, this.parcelas);
		}
		else
		{
			this.parcelas = DialogHelper.openParcelamentoContaPagarReceber(this.contaPagarReceber, this.qtParcelas);
		}

		if (this.parcelas != null && !this.parcelas.isEmpty())
		{
			// Writing the count back into txtParcelas fires its modify listener and the nrParcela
			// binding, so the model and qtParcelas match the number of installments actually
			// returned.
			this.txtParcelas.setText(String.valueOf(this.parcelas.size()));
			this.buttonOk.setFocus();
			this.buttonOk.forceFocus();

		}
		this.txtObservacao.setEnabled(false);
		this.txtObservacao.setEnabled(!this.contaBaixada);
		this.buttonOk.setFocus();
		this.buttonOk.forceFocus();

		// Editing is locked whatever the installment dialog returned. The Limpar button is the way
		// back to an editable entry.
		permitirEdicao(false);
	}

	/**
	 * Enables or disables every field that installments were built from, so the installments
	 * cannot drift from the main entry. The Limpar button always gets the opposite state.
	 */
	private void permitirEdicao(boolean permitir)
	{
		this.txtGrupo.setEnabled(permitir);
		this.btnSelecionarGrupo.setEnabled(permitir);
		this.txtNatureza.setEnabled(permitir);
		this.btnSelecionarNatureza.setEnabled(permitir);
		this.txtConta.setEnabled(permitir);
		this.txtOrigem.setEnabled(permitir);
		this.btnSelecionarConta.setEnabled(permitir);
		this.txtClifor.setEnabled(permitir);
		this.btnSelecionarClifor.setEnabled(permitir);
		this.dateChooserDataVencimento.setEnabled(permitir);
		this.txtValor.setEnabled(permitir);
		this.txtParcelas.setEnabled(permitir);
		this.btnAReceber.setEnabled(permitir);
		this.btnAPagar.setEnabled(permitir);
		this.btnLimparParcelas.setEnabled(!permitir);
		// The generate button stays enabled for an unsaved entry even when locking. Example: a new
		// entry locked by permitirEdicao(false) still has the button, so its installments can be
		// reopened for viewing.
		this.btnGerarVisualizarParcelas.setEnabled(permitir || this.contaPagarReceber == null || this.contaPagarReceber.getId() == null);
		// Section fields are toggled only when their composite exists and is not disposed.
		// dateChooserDataEmissao belongs to whichever section was built last.
		if (!this.compositeNfe.isDisposed())
		{
			this.dateChooserDataEmissao.setEnabled(permitir);
			this.txtNumNfe.setEnabled(permitir);
			this.txtDuplicataNumero.setEnabled(permitir);
		}
		if (!this.compositeNfce.isDisposed())
		{
			this.dateChooserDataEmissao.setEnabled(permitir);
			this.txtNumNfce.setEnabled(permitir);
		}
		if (!this.compositeNfse.isDisposed())
		{
			this.dateChooserDataEmissao.setEnabled(permitir);
			this.txtNumNfse.setEnabled(permitir);
		}
		if (!this.compositeAuxiliar.isDisposed())
		{
			this.txtNumAux.setEnabled(permitir);
		}
		if (!this.compositeOrdemServico.isDisposed())
		{
			this.txtNumOrdem.setEnabled(permitir);
		}
		if (!this.compositeBoleto.isDisposed())
		{
			this.dateChooserDataEmissao.setEnabled(permitir);
			this.txtNossoNumero.setEnabled(permitir);
		}
	}

	/**
	 * Lets other code set the client. Rebinding pushes the new value into the text fields.
	 */
	public void atualizarCliente(ClienteFornecedor clifor)
	{
		this.contaPagarReceber.setClienteFornecedor(clifor);
		this.bindingContext = initDataBinding();
	}

	/**
	 * Lets other code set the natureza. As with the client, the rebinding shows the new value in
	 * txtNatureza.
	 */
	public void atualizarNatureza(Natureza natureza)
	{
		this.contaPagarReceber.setNatureza(natureza);
		this.bindingContext = initDataBinding();
	}

	/**
	 * Disposes every section and its composite, including the ones already disposed by an earlier
	 * call. It then rebuilds only the section whose name equals the origin's description exactly.
	 * New sections are appended at the end of the container, which is laid out again. Finally
	 * initDataBinding binds the new fields and pushes model values into them.
	 */
	private void ativarDesativarGrupos()
	{
		if (this.sctnNfe != null)
		{
			this.sctnNfe.dispose();
		}

		if (this.compositeNfe != null)
		{
			this.compositeNfe.dispose();
		}
		if (this.sctnBoleto != null)
		{
			this.sctnBoleto.dispose();
		}

		if (this.compositeBoleto != null)
		{
			this.compositeBoleto.dispose();
		}

		if (this.sctnNfce != null)
		{
			this.sctnNfce.dispose();
		}

		if (this.compositeNfce != null)
		{
			this.compositeNfce.dispose();
		}

		if (this.sctnNfse != null)
		{
			this.sctnNfse.dispose();
		}

		if (this.compositeNfse != null)
		{
			this.compositeNfse.dispose();
		}

		if (this.sctnAuxiliar != null)
		{
			this.sctnAuxiliar.dispose();
		}

		if (this.compositeAuxiliar != null)
		{
			this.compositeAuxiliar.dispose();
		}

		if (this.sctnOrdemServico != null)
		{
			this.sctnOrdemServico.dispose();
		}

		if (this.compositeOrdemServico != null)
		{
			this.compositeOrdemServico.dispose();
		}

		if (this.sctnOutros != null)
		{
			this.sctnOutros.dispose();
		}

		if (this.compositeOutros != null)
		{
			this.compositeOutros.dispose();
		}

		// With no origin, or an origin whose description matches none of the seven names, no
		// document section is shown at all.
		if (this.contaPagarReceber.getOrigem() != null)
		{
			// Example: an origin described as "Boleto" reaches only grupoBoleto, so
			// dateChooserDataEmissao becomes the boleto chooser and initDataBinding binds it to
			// dtEmissaoBoleto.
			if (this.contaPagarReceber.getOrigem().getDescricao().equals("NF-e"))
			{
				grupoNfe();
			}

			if (this.contaPagarReceber.getOrigem().getDescricao().equals("Boleto"))
			{
				grupoBoleto();
			}

			if (this.contaPagarReceber.getOrigem().getDescricao().equals("NFC-e"))
			{
				grupoNfce();
			}

			if (this.contaPagarReceber.getOrigem().getDescricao().equals("NFS-e"))
			{
				grupoNfse();
			}

			if (this.contaPagarReceber.getOrigem().getDescricao().equals("Auxiliar de Venda"))
			{
				grupoAuxiliarVenda();
			}

			if (this.contaPagarReceber.getOrigem().getDescricao().equals("Ordem de Serviço"))
			{
				grupoOrdemServico();
			}

			if (this.contaPagarReceber.getOrigem().getDescricao().equals("Outros"))
			{
				setOrigem();
			}

		}

		this.container.layout(true);
		initDataBinding();
	}

	/**
	 * Builds the "Outros documentos" section (emission date and number). It also gives a new entry
	 * that has no document number the next number from a fresh view model. createDialogArea always
	 * calls it, so every new entry gets a number when the dialog opens.
	 */
	private void setOrigem()
	{
		if (this.contaPagarReceber.getNumeroDocumento() == null && this.contaPagarReceber.getId() == null)
		{
			this.contaPagarReceber.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
		}
		this.sctnOutros = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		this.sctnOutros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnOutros);
		this.sctnOutros.setText("Outros documentos");

		compositeOutros = formToolkit.createComposite(sctnOutros, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutros);
		this.sctnOutros.setClient(compositeOutros);

		GridLayout gl_compositeOutros = new GridLayout(2, false);
		gl_compositeOutros.verticalSpacing = 2;
		gl_compositeOutros.marginHeight = 0;
		compositeOutros.setLayout(gl_compositeOutros);

		Label lblDataEmissaoOutro = new Label(compositeOutros, SWT.NONE);
		lblDataEmissaoOutro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDataEmissaoOutro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataEmissaoOutro, true, true);
		lblDataEmissaoOutro.setText("Data Emissão");

		Label lblNum = new Label(compositeOutros, SWT.NONE);
		lblNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNum.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNum, true, true);
		lblNum.setText("Número");

		dateChooserDataEmissao = new DateChooserComboAdapter(compositeOutros);
		dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gddtEmissaoOutros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtEmissaoOutros.widthHint = 150;
		dateChooserDataEmissao.setLayoutData(gddtEmissaoOutros);
		formToolkit.adapt(dateChooserDataEmissao, true, true);
		// The chooser starts from the model's other-document date. The same field is bound two-way
		// in initDataBinding while this section is alive.
		dateChooserDataEmissao.setValue(this.contaPagarReceber.getDtEmissaoOutroDoc());
		dateChooserDataEmissao.setEnabled(!contaBaixada);

		txtNumOutros = new Text(compositeOutros, SWT.BORDER);
		txtNumOutros.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdtxtNumOutros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtNumOutros.widthHint = 150;
		txtNumOutros.setLayoutData(gdtxtNumOutros);
		formToolkit.adapt(txtNumOutros, true, true);
		txtNumOutros.setEnabled(!contaBaixada);
	}

	/**
	 * Builds the NF-e section with emission date, NF-e number and a read-only duplicate number.
	 * When the entry comes from a duplicataNota, the fields taken from the note (number, date,
	 * tipo, due date, value and client) are locked, whatever contaBaixada says.
	 */
	public void grupoNfe()
	{
		this.sctnNfe = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		this.sctnNfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(this.sctnNfe);
		this.sctnNfe.setText("NF-e");

		this.compositeNfe = formToolkit.createComposite(this.sctnNfe, SWT.NONE);
		formToolkit.paintBordersFor(this.compositeNfe);
		this.sctnNfe.setClient(compositeNfe);

		GridLayout gl_compositeNfe = new GridLayout(3, false);
		gl_compositeNfe.verticalSpacing = 2;
		gl_compositeNfe.marginHeight = 0;
		compositeNfe.setLayout(gl_compositeNfe);

		Label lblDataEmissao = new Label(compositeNfe, SWT.NONE);
		lblDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDataEmissao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblDataEmissao, true, true);
		lblDataEmissao.setText("Data Emissão");

		GridData gddtEmissaoNfe1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtEmissaoNfe1.widthHint = 71;

		Label lblNum = new Label(compositeNfe, SWT.NONE);
		lblNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNum.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblNum, true, true);
		lblNum.setText("Número");

		Label lblDuplicataNum = new Label(compositeNfe, SWT.NONE);
		lblDuplicataNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDuplicataNum.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblDuplicataNum, true, true);
		lblDuplicataNum.setText("Duplicata Nº");

		dateChooserDataEmissao = new DateChooserComboAdapter(compositeNfe);
		dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dateChooserDataEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(dateChooserDataEmissao, true, true);
		dateChooserDataEmissao.setValue(this.contaPagarReceber.getDtEmissaoNfe());
		dateChooserDataEmissao.setEnabled(!contaBaixada);

		txtNumNfe = new Text(compositeNfe, SWT.BORDER);
		txtNumNfe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtNumNfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNumNfe, true, true);
		txtNumNfe.setEnabled(!contaBaixada);

		txtDuplicataNumero = new Text(compositeNfe, SWT.BORDER);
		txtDuplicataNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtDuplicataNumero.setEditable(false);
		txtDuplicataNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDuplicataNumero, true, true);
		txtDuplicataNumero.setEnabled(!contaBaixada);

		// Disabling these main-form widgets here assumes they already exist, so this method must
		// run after the main fields are built in createDialogArea.
		if (contaPagarReceber.getDuplicataNota() != null)
		{
			txtNumNfe.setEnabled(false);
			dateChooserDataEmissao.setEnabled(false);

			btnAReceber.setEnabled(false);
			btnAPagar.setEnabled(false);
			dateChooserDataVencimento.setEnabled(false);
			txtValor.setEnabled(false);
			txtClifor.setEnabled(false);
			btnSelecionarClifor.setEnabled(false);
		}

	}

	/**
	 * Builds the NFC-e section. Its payment-method field is never editable and only displays the
	 * model's formaPagamento through the binding.
	 */
	public void grupoNfce()
	{
		// Nota Fiscal de Consumidor
		this.sctnNfce = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		this.sctnNfce.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnNfce);
		this.sctnNfce.setText("NFC-e");

		compositeNfce = formToolkit.createComposite(sctnNfce, SWT.NONE);
		formToolkit.paintBordersFor(compositeNfce);
		this.sctnNfce.setClient(compositeNfce);

		GridLayout gl_compositeNfce = new GridLayout(3, false);
		gl_compositeNfce.verticalSpacing = 2;
		gl_compositeNfce.marginHeight = 0;
		compositeNfce.setLayout(gl_compositeNfce);

		Label lblDataEmissaoNfc = new Label(compositeNfce, SWT.NONE);
		lblDataEmissaoNfc.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDataEmissaoNfc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblDataEmissaoNfc, true, true);
		lblDataEmissaoNfc.setText("Data Emissão");

		Label lblNum1 = new Label(compositeNfce, SWT.NONE);
		lblNum1.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNum1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblNum1, true, true);
		lblNum1.setText("Número");

		Label lblFormaPgto = new Label(compositeNfce, SWT.NONE);
		lblFormaPgto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblFormaPgto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblFormaPgto, true, true);
		lblFormaPgto.setText("Forma");

		dateChooserDataEmissao = new DateChooserComboAdapter(compositeNfce);
		dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		dateChooserDataEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(dateChooserDataEmissao, true, true);
		dateChooserDataEmissao.setEnabled(!contaBaixada);
		dateChooserDataEmissao.setValue(this.contaPagarReceber.getDtEmissaoNfce());

		txtNumNfce = new Text(compositeNfce, SWT.BORDER);
		txtNumNfce.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtNumNfce.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNumNfce, true, true);
		txtNumNfce.setEnabled(!contaBaixada);

		txtFormaPgto = new Text(compositeNfce, SWT.BORDER);
		txtFormaPgto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtFormaPgto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtFormaPgto.setEditable(false);
		txtFormaPgto.setEnabled(false);
		formToolkit.adapt(txtFormaPgto, true, true);

		// An entry linked to a consumer invoice keeps the invoice-derived fields locked, in the
		// same way as the NF-e section.
		if (contaPagarReceber.getNotaFiscalConsumidor() != null)
		{
			txtNumNfce.setEnabled(false);
			dateChooserDataEmissao.setEnabled(false);

			btnAReceber.setEnabled(false);
			btnAPagar.setEnabled(false);
			dateChooserDataVencimento.setEnabled(false);
			txtValor.setEnabled(false);
			txtClifor.setEnabled(false);
			btnSelecionarClifor.setEnabled(false);
		}
	}

	/**
	 * Builds the NFS-e section. Its date and number are stored in the model's dtEmissaoRps and
	 * numeroRps.
	 */
	public void grupoNfse()
	{
		// Nota Fiscal de Serviço
		this.sctnNfse = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		this.sctnNfse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnNfse);
		this.sctnNfse.setText("NFS-e");

		compositeNfse = formToolkit.createComposite(sctnNfse, SWT.NONE);
		formToolkit.paintBordersFor(compositeNfse);
		this.sctnNfse.setClient(compositeNfse);

		GridLayout gl_compositeNfse = new GridLayout(2, false);
		gl_compositeNfse.verticalSpacing = 2;
		gl_compositeNfse.marginHeight = 0;
		compositeNfse.setLayout(gl_compositeNfse);

		Label lblDataNfse = new Label(compositeNfse, SWT.NONE);
		lblDataNfse.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDataNfse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataNfse, true, true);
		lblDataNfse.setText("Data Emissão");

		Label lblNum4 = new Label(compositeNfse, SWT.NONE);
		lblNum4.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblNum4, true, true);
		lblNum4.setText("Número");

		dateChooserDataEmissao = new DateChooserComboAdapter(compositeNfse);
		dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_dateChooserDataEmissao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_dateChooserDataEmissao.widthHint = 150;
		dateChooserDataEmissao.setLayoutData(gd_dateChooserDataEmissao);
		formToolkit.adapt(dateChooserDataEmissao, true, true);
		dateChooserDataEmissao.setValue(this.contaPagarReceber.getDtEmissaoRps());
		dateChooserDataEmissao.setEnabled(!contaBaixada);

		txtNumNfse = new Text(compositeNfse, SWT.BORDER);
		txtNumNfse.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_txtNumNfse = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNumNfse.widthHint = 150;
		txtNumNfse.setLayoutData(gd_txtNumNfse);
		formToolkit.adapt(txtNumNfse, true, true);
		txtNumNfse.setEnabled(!contaBaixada);

		// A linked service invoice locks the number and the shared main fields. The emission date
		// chooser stays as contaBaixada left it.
		if (contaPagarReceber.getNotaFiscalServico() != null)
		{
			txtNumNfse.setEnabled(false);

			btnAReceber.setEnabled(false);
			btnAPagar.setEnabled(false);
			dateChooserDataVencimento.setEnabled(false);
			txtValor.setEnabled(false);
			txtClifor.setEnabled(false);
			btnSelecionarClifor.setEnabled(false);
		}
	}

	/**
	 * Builds the auxiliary-sale section with a number and a read-only payment method. It has no
	 * date chooser, so dateChooserDataEmissao is not reassigned here.
	 */
	public void grupoAuxiliarVenda()
	{
		this.sctnAuxiliar = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		this.sctnAuxiliar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnAuxiliar);
		this.sctnAuxiliar.setText("Auxiliar de Venda");

		compositeAuxiliar = formToolkit.createComposite(sctnAuxiliar, SWT.NONE);
		formToolkit.paintBordersFor(compositeAuxiliar);
		this.sctnAuxiliar.setClient(compositeAuxiliar);

		GridLayout gl_compositeAuxiliar = new GridLayout(2, false);
		gl_compositeAuxiliar.verticalSpacing = 2;
		gl_compositeAuxiliar.marginHeight = 0;
		compositeAuxiliar.setLayout(gl_compositeAuxiliar);

		Label lblNum2 = new Label(compositeAuxiliar, SWT.NONE);
		lblNum2.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblNum2, true, true);
		lblNum2.setText("Número");

		Label lblFormaPgto1 = new Label(compositeAuxiliar, SWT.NONE);
		lblFormaPgto1.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblFormaPgto1, true, true);
		lblFormaPgto1.setText("Forma");

		txtNumAux = new Text(compositeAuxiliar, SWT.BORDER);
		txtNumAux.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_txtNumAux = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNumAux.widthHint = 150;
		txtNumAux.setLayoutData(gd_txtNumAux);
		formToolkit.adapt(txtNumAux, true, true);
		txtNumAux.setEnabled(!contaBaixada);

		txtFormaPgtoAux = new Text(compositeAuxiliar, SWT.BORDER);
		txtFormaPgtoAux.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_txtFormaPgtoAux = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtFormaPgtoAux.widthHint = 150;
		txtFormaPgtoAux.setLayoutData(gd_txtFormaPgtoAux);
		txtFormaPgtoAux.setEditable(false);
		txtFormaPgtoAux.setEnabled(false);
		formToolkit.adapt(txtFormaPgtoAux, true, true);

		// An entry linked to an auxiliary sale keeps the sale-derived fields locked.
		if (contaPagarReceber.getAuxiliarVenda() != null)
		{
			txtNumAux.setEnabled(false);

			btnAReceber.setEnabled(false);
			btnAPagar.setEnabled(false);
			dateChooserDataVencimento.setEnabled(false);
			txtValor.setEnabled(false);
			txtClifor.setEnabled(false);
			btnSelecionarClifor.setEnabled(false);
		}

	}

	/**
	 * Builds the service-order section. Its chooser is bound to dataOrdemServico and its number to
	 * numeroOrdemServico.
	 */
	public void grupoOrdemServico()
	{
		// Ordem de serviço
		this.sctnOrdemServico = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		this.sctnOrdemServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnOrdemServico);
		this.sctnOrdemServico.setText("Ordem de Serviço");

		compositeOrdemServico = formToolkit.createComposite(sctnOrdemServico, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrdemServico);
		this.sctnOrdemServico.setClient(compositeOrdemServico);

		GridLayout gl_compositeOrdemServico = new GridLayout(2, false);
		gl_compositeOrdemServico.verticalSpacing = 2;
		gl_compositeOrdemServico.marginHeight = 0;
		compositeOrdemServico.setLayout(gl_compositeOrdemServico);

		Label lblDataOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		lblDataOrdemServico.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDataOrdemServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataOrdemServico, true, true);
		lblDataOrdemServico.setText("Data Emissão");

		Label lblNum3 = new Label(compositeOrdemServico, SWT.NONE);
		lblNum3.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNum3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNum3, true, true);
		lblNum3.setText("Número");

		dateChooserDataEmissao = new DateChooserComboAdapter(compositeOrdemServico);
		dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdTxtDataOrdemServico = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataOrdemServico.widthHint = 150;
		dateChooserDataEmissao.setLayoutData(gdTxtDataOrdemServico);
		formToolkit.adapt(dateChooserDataEmissao, true, true);
		dateChooserDataEmissao.setValue(this.contaPagarReceber.getDataOrdemServico());
		dateChooserDataEmissao.setEnabled(!contaBaixada);

		txtNumOrdem = new Text(compositeOrdemServico, SWT.BORDER);
		txtNumOrdem.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdtxtNumOrdem = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtNumOrdem.widthHint = 150;
		txtNumOrdem.setLayoutData(gdtxtNumOrdem);
		formToolkit.adapt(txtNumOrdem, true, true);
		txtNumOrdem.setEnabled(!contaBaixada);

		// An entry linked to a service order keeps the order-derived fields locked.
		if (contaPagarReceber.getOrdemServico() != null)
		{
			txtNumOrdem.setEnabled(false);

			btnAReceber.setEnabled(false);
			btnAPagar.setEnabled(false);
			dateChooserDataVencimento.setEnabled(false);
			txtValor.setEnabled(false);
			txtClifor.setEnabled(false);
			btnSelecionarClifor.setEnabled(false);
		}
	}

	/**
	 * Builds the boleto section. Its chooser is bound to dtEmissaoBoleto and the nosso número
	 * field to nossoNumero. okPressed also copies both values into every generated installment.
	 */
	public void grupoBoleto()
	{
		// Boleto
		this.sctnBoleto = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		this.sctnBoleto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnBoleto);
		this.sctnBoleto.setText("Boleto");

		compositeBoleto = formToolkit.createComposite(sctnBoleto, SWT.NONE);
		formToolkit.paintBordersFor(compositeBoleto);
		this.sctnBoleto.setClient(compositeBoleto);

		GridLayout gl_compositeBoleto = new GridLayout(2, false);
		gl_compositeBoleto.verticalSpacing = 2;
		gl_compositeBoleto.marginHeight = 0;
		compositeBoleto.setLayout(gl_compositeBoleto);

		Label lblDataEmissaoBoleto = new Label(compositeBoleto, SWT.NONE);
		lblDataEmissaoBoleto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblDataEmissaoBoleto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataEmissaoBoleto, true, true);
		lblDataEmissaoBoleto.setText("Data Emissão");

		Label lblNossoNum = new Label(compositeBoleto, SWT.NONE);
		lblNossoNum.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblNossoNum.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNossoNum, true, true);
		lblNossoNum.setText("Nosso número");

		dateChooserDataEmissao = new DateChooserComboAdapter(compositeBoleto);
		dateChooserDataEmissao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdtxtDtEmissaoBoleto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtDtEmissaoBoleto.widthHint = 150;
		dateChooserDataEmissao.setLayoutData(gdtxtDtEmissaoBoleto);
		formToolkit.adapt(dateChooserDataEmissao, true, true);
		dateChooserDataEmissao.setEnabled(!contaBaixada);
		dateChooserDataEmissao.setValue(this.contaPagarReceber.getDtEmissaoBoleto());

		txtNossoNumero = new Text(compositeBoleto, SWT.BORDER);
		txtNossoNumero.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdtxtNossoNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtNossoNumero.widthHint = 150;
		txtNossoNumero.setLayoutData(gdtxtNossoNumero);
		formToolkit.adapt(txtNossoNumero, true, true);
		txtNossoNumero.setEnabled(!contaBaixada);

	}

	/**
	 * Runs from okPressed. The checks run in order and the first failure is shown and returns
	 * CANCEL_STATUS. validarNatureza and validarGrupo also resolve the field text into the model.
	 * The natureza and grupo must be active. The account is optional, and the payer can be a
	 * linked client or a typed name. A non-numeric or blank natureza makes Long.parseLong throw
	 * outside this catch, so it reaches okPressed's own handler instead.
	 */
	private IStatus validarContaPagarReceber()
	{
		try
		{
			validar(this.contaPagarReceber);
			if (!validarNatureza())
			{
				throw new ValidationException("Natureza inexistente!", null);
			}
			if (!this.contaPagarReceber.getNatureza().isAtivo())
			{
				throw new ValidationException("A natureza " + this.contaPagarReceber.getNatureza().getDescricao()
						+ " encontra-se desativada. Para realizar a baixa da conta, reative-a ou selecione outra e clique em Ok.", null);
			}
			if (!validarGrupo())
			{
				throw new ValidationException("Grupo inexistente!", null);
			}
			if (!this.contaPagarReceber.getGrupoDespesaReceita().isAtivo())
			{
				throw new ValidationException("O grupo " + this.contaPagarReceber.getGrupoDespesaReceita().getDescricao()
						+ " encontra-se desativado. Para realizar a baixa da conta, reative-o ou selecione outro e clique em Ok.", null);
			}
			if (!validarConta())
			{
				throw new ValidationException("Conta inexistente!", null);
			}
			if (!validarCliente())
			{
				throw new ValidationException("Informe o cliente ou seu nome", null);
			}
			// For an existing entry, changing the due date may require a password. A refused or
			// cancelled password ends up as this message.
			if (!validarDataPagamento())
			{
				throw new ValidationException("Não é permitido editar a data de vencimento", null);
			}

			// Only the exact text "0" is rejected here.
			if (txtParcelas.getText().equals("0"))
			{
				throw new ValidationException("O número de parcelas não pode ser zero.", null);
			}

			validaNotaBoleto();
		}
		catch (final ValidationException e)
		{
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	@Override
	protected void okPressed()
	{
		boolean salvo = false;
		try
		{
			boolean edicaoConta = this.contaPagarReceber.getId() != null;

			// A blank value is reset to "0,00". Because valor is bound on every modification, this
			// also stores zero in the model, so getValor below is not null.
			if (StringUtils.isEmpty(txtValor.getText()))
			{
				txtValor.setText("0,00");
			}

			// The origin is checked before validation because validaNotaBoleto and the installment
			// copying read the origin's description.
			if (this.contaPagarReceber.getOrigem() == null)
			{
				NotifierHelper.notifyWarn("Atenção", "Para concluir o lançamento da provisão de conta deverá ser informado a origem!");
				return;
			}

			// A zero value is allowed; it only produces a warning.
			if (this.contaPagarReceber.getValor().compareTo(BigDecimal.ZERO) == 0)
				NotifierHelper.notifyWarn("Atenção!", "A conta foi lançada com valor R$0,00");

			if (this.contaPagarReceber.getFormaPagamento() == null)
			{
				// An entry with no payment method is saved with OUTROS.
				this.contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.OUTROS);
			}

			// On failure the dialog stays open. The forceFocus on txtGrupo at the end leaves focus
			// on grupo.
			if (!validarContaPagarReceber().isOK())
			{
				txtGrupo.setFocus();
				txtNatureza.setFocus();
				txtClifor.setFocus();
				txtParcelas.setFocus();
				txtGrupo.forceFocus();
				return;
			}

			// Only edits record history. Each field whose stored history value differs from the
			// model gets its current value and a generated description and is added to the model's
			// history.
			if (edicaoConta)
			{
				for (HistoricoContaPagarReceber hist : this.historicos)
				{
					if (!hist.compareToContaPagarRecber(this.contaPagarReceber))
					{
						hist.setConteudoAtual(hist.getCampo().getObject(this.contaPagarReceber));
						hist.setDescricao(hist.criarDescricao());
						this.contaPagarReceber.addHistorico(hist);
					}
				}
			}

			if (txtParcelas.getText().equals("0"))
			{
				NotifierHelper.notifyErro("Ocorreu um erro", "O número de parcelas não pode ser zero.");
				return;
			}

			// The observation, the conta baixa and, for boleto origins, the nosso número and
			// emission date are copied from the main entry into every installment. The observation
			// field stays editable after installments are generated, so changes made later still
			// reach them.
			if (this.parcelas != null && !this.parcelas.isEmpty())
			{
				List<ContaPagarReceber> parcelasTemporarias = new ArrayList<>();
				for (ContaPagarReceber cpr : this.parcelas)
				{

					cpr.setObservacao(this.txtObservacao.getText().toString());
					cpr.setContaBaixa(this.contaPagarReceber.getContaBaixa());
					if (this.contaPagarReceber.getOrigem().getDescricao().equals("Boleto"))
					{
						if (this.contaPagarReceber.getNossoNumero() != null)
						{
							cpr.setNossoNumero(this.contaPagarReceber.getNossoNumero());
						}

						if (this.contaPagarReceber.getDtEmissaoBoleto() != null)
						{
							cpr.setDtEmissaoBoleto(this.contaPagarReceber.getDtEmissaoBoleto());
						}
					}

					parcelasTemporarias.add(cpr);
				}
				this.parcelas = parcelasTemporarias;
			}

			// An existing entry is saved on its own and is never split into installments.
			if (this.contaPagarReceber.getId() != null)
			{
				this.contasPagarReceber.add(this.contaPagarReceber);
			}
			else
			{
				// For a new entry, a count above 1 with no generated installments opens the
				// generator and leaves the dialog open. A count of exactly 1 builds a single copy
				// through gerarParcelas. A count above 1 with installments already generated skips
				// both branches.
				if (this.contaPagarReceber.getNrParcela() > 1 && (this.parcelas == null || this.parcelas.isEmpty()))
				{
					NotifierHelper.notifyWarn("Atenção!", "Gere as parcelas no botão 'Gerar/Visualizar parcelas'");
					btnGerarVisualizarParcelas.setFocus();
					gerarVisualizarParcelas();
					return;
				}
				else if (this.contaPagarReceber.getNrParcela() == 1 && this.contaPagarReceber != null)
				{
					gerarParcelas(this.contaPagarReceber);
				}
			}

			// Generated installments take priority. Otherwise the edited entry or the single copy
			// in contasPagarReceber is saved.
			if (this.parcelas != null && !this.parcelas.isEmpty())
			{
				contaPagarReceberViewModel.setContaPagarReceber(this.parcelas);
			}
			else
			{
				contaPagarReceberViewModel.setContaPagarReceber(this.contasPagarReceber);
			}

			if (!edicaoConta)
			{
				// Only new entries get the provision-launch history added by the view model.
				this.contaPagarReceberViewModel.adicionarHistoricoLancamentoProvisao();
			}
			this.contaPagarReceberViewModel.salvar();
			// Set right after the save returns, so the catch below can tell whether the data was
			// stored before the failure.
			salvo = true;

			log.info("Provisão de conta salva com sucesso!");
			NotifierHelper.notifySuccess("Conta provisionada", "Provisão de conta salva com sucesso!");

			// Impressão de promissória
			if (this.contaPagarReceber.isReceber() && this.contaPagarReceber.getClienteFornecedor() != null)
			{
				// imprime/Visualiza parcelas
				if (this.contasPagarReceber != null && !this.contasPagarReceber.isEmpty())
				{
					// contasPagarReceber, which holds an edited entry or the single copy, takes
					// priority over the generated installments when choosing what to print.
					ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(this.contasPagarReceber);
				}
				else if (this.parcelas != null && !this.parcelas.isEmpty())
				{
					ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(this.parcelas);
				}
			}
		}
		catch (final Exception e)
		{
			log.error(new StringBuilder("Ocorreu um erro ao salvar").append(" provisão de contas.").toString(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro lançar a conta", e.getMessage(), ExceptionHelper.getStackTrace(e));
			// Once saved, a second Ok would save the entry again, so only an earlier failure keeps
			// the dialog open.
			if (!salvo)
			{
				return;
			}
		}
		// Closes the dialog. It is reached after a successful save, or after an exception raised
		// once the save had already happened.
		super.okPressed();
	}

	@Override
	protected void cancelPressed()
	{
		// Lookups and bindings write directly into the model while the dialog is open, so
		// cancelling reverts those pending changes through EntityManagerHelper before the dialog
		// closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	/**
	 * Opens the account search. The current account is cleared first, so a refused account (not a
	 * cash account and without saldo inicial) leaves none set. In that case the binding is not
	 * rebuilt, so the field keeps its old text.
	 */
	private void selecionarConta()
	{
		Conta contaSelecionada = DialogHelper.openContaSelectionDialog();
		if (contaSelecionada != null)
		{
			this.contaPagarReceber.setContaBaixa(null);
			if (!contaSelecionada.isContaCaixa() && contaSelecionada.getSaldoInicial(contaSelecionada) == null)
			{
				MessageHelper.openError(new StringBuilder("A conta  [ ").append(contaSelecionada.getDescricao()).append(" ]").append(" não possui  saldo inicial.\n")
						.append("Informe o saldo inicial da conta para usá-la !").toString());
				return;
			}
			this.contaPagarReceber.setContaBaixa(contaSelecionada);
			this.bindingContext = initDataBinding();
			txtClifor.forceFocus();
			txtClifor.selectAll();
		}
	}

	/**
	 * Stores the selected origin, rebinds, and moves focus to natureza. On the F2 path the section
	 * is not rebuilt here, so it switches on the next Enter or Tab in txtOrigem, which calls
	 * ativarDesativarGrupos.
	 */
	private void selecionarOrigem()
	{
		Origem origemSelecionada = DialogHelper.openOrigemSelectionDialog();
		if (origemSelecionada != null)
		{
			this.contaPagarReceber.setOrigem(origemSelecionada);
			txtOrigem.setText(origemSelecionada.getNomeExibicao());
			this.bindingContext = initDataBinding();
			txtNatureza.forceFocus();
			txtNatureza.selectAll();
		}
	}

	/**
	 * Matches the origin's description exactly. For each known document type it requires both the
	 * number and the emission date on the model, throwing ValidationException on the first one
	 * missing. The origin must be non-null, which both callers check first.
	 */
	private void validaNotaBoleto() throws ValidationException
	{
		if (contaPagarReceber.getOrigem().getDescricao().equals("NF-e"))
		{
			if (contaPagarReceber.getNumeroNfe() == null)
			{
				throw new ValidationException("Informe o número da NF-e", null);
			}

			if (contaPagarReceber.getDtEmissaoNfe() == null)
			{
				throw new ValidationException("Informe a data da NF-e", null);
			}
		}

		if (contaPagarReceber.getOrigem().getDescricao().equals("NFC-e"))
		{
			if (contaPagarReceber.getNumeroNfce() == null)
			{
				throw new ValidationException("Informe o número da NFC-e", null);
			}

			if (contaPagarReceber.getDtEmissaoNfce() == null)
			{
				throw new ValidationException("Informe a data de emissão da NFC-e", null);
			}
		}

		if (contaPagarReceber.getOrigem().getDescricao().equals("NF-e"))
		{
			if (contaPagarReceber.getNumeroNfe() == null)
			{
				throw new ValidationException("Informe o número da NF-e", null);
			}

			if (contaPagarReceber.getDtEmissaoNfe() == null)
			{
				throw new ValidationException("Informe a data da NF-e", null);
			}
		}

		if (contaPagarReceber.getOrigem().getDescricao().equals("NFC-e"))
		{
			if (contaPagarReceber.getNumeroNfce() == null)
			{
				throw new ValidationException("Informe o número da NFC-e", null);
			}

			if (contaPagarReceber.getDtEmissaoNfce() == null)
			{
				throw new ValidationException("Informe a data de emissão da NFC-e", null);
			}
		}

		if (contaPagarReceber.getOrigem().getDescricao().equals("Ordem de Serviço"))
		{
			if (contaPagarReceber.getNumeroOrdemServico() == null)
			{
				throw new ValidationException("Informe o número da Ordem de Serviço", null);
			}

			if (contaPagarReceber.getDataOrdemServico() == null)
			{
				throw new ValidationException("Informe a data de emissão da Ordem de Serviço", null);
			}
		}

		if (contaPagarReceber.getOrigem().getDescricao().equals("Boleto"))
		{
			if (contaPagarReceber.getNossoNumero() == null)
			{
				throw new ValidationException("Informe o número do boleto", null);
			}

			if (contaPagarReceber.getDtEmissaoBoleto() == null)
			{
				throw new ValidationException("Informe a data de emissão do boleto", null);
			}
		}

		if (contaPagarReceber.getOrigem().getDescricao().equals("NFS-e"))
		{
			if (contaPagarReceber.getNumeroRps() == null)
			{
				throw new ValidationException("Informe o número da NFS-e", null);
			}

			if (contaPagarReceber.getDtEmissaoRps() == null)
			{
				throw new ValidationException("Informe a data de emissão da NFS-e", null);
			}
		}

		if (contaPagarReceber.getOrigem().getDescricao().equals("Auxiliar de Venda") && this.txtNumAux == null)
		{
			throw new ValidationException("Informe o número do auxiliar de venda", null);
		}
	}

	/**
	 * Builds qtParcelas copies of the entry from the txtParcelas text and replaces
	 * contasPagarReceber with them. All copies share one numeroGrupoParcelas. Each gets its own
	 * next document number, nrParcela i, the logged-in company, payment method DINHEIRO and the
	 * origin looked up again by description. okPressed calls it only when nrParcela is 1, so it
	 * normally yields one copy.
	 */
	private void gerarParcelas(ContaPagarReceber conta)
	{
		try
		{
			this.contasPagarReceber.clear();

			Calendar cc = Calendar.getInstance();
			// The calendar is never advanced inside the loop, so every copy gets this same due
			// date.
			cc.setTimeInMillis(conta.getDataVencimento().getTime());

			this.qtParcelas = Integer.parseInt(this.txtParcelas.getText().trim());
			final Long numeroGrupoParcelas = contaPagarReceberViewModel.findProximoNumeroGrupoParcelas();

			for (int i = 1; i <= this.qtParcelas; i++)
			{
				final ContaPagarReceber novaConta = new ContaPagarReceber();
				contaPagarReceberViewModel.setContaPagarReceber(new ArrayList<ContaPagarReceber>());
				novaConta.setNumeroGrupoParcelas(numeroGrupoParcelas);
				novaConta.setDataVencimento(cc.getTime());
				novaConta.setClienteFornecedor(conta.getClienteFornecedor());
				novaConta.setNomeClifor(conta.getNomeClifor());
				novaConta.setEnderecoClifor(conta.getEnderecoClifor());
				novaConta.setContaAgrupada(conta.getContaAgrupada());
				novaConta.setContaBaixa(conta.getContaBaixa());
				novaConta.setDataPagamento(conta.getDataPagamento());
				novaConta.setDescricaoConta(conta.getDescricaoConta());
				novaConta.setDtEmissaoNfe(conta.getDtEmissaoNfe());
				novaConta.setDtEmissaoRps(conta.getDtEmissaoRps());
				novaConta.setDtEmissaoNfce(conta.getDtEmissaoNfce());
				novaConta.setDataOrdemServico(conta.getDataOrdemServico());
				novaConta.setDtEmissaoBoleto(conta.getDtEmissaoBoleto());
				novaConta.setDtEmissaoOutroDoc(conta.getDtEmissaoOutroDoc());
				novaConta.setEmpresa(EmpresaHelper.getEmpresaLogada());
				// The id is copied as-is, and okPressed only reaches this method for an entry
				// without an id.
				novaConta.setId(conta.getId());
				novaConta.setNatureza(conta.getNatureza());
				novaConta.setNossoNumero(conta.getNossoNumero());
				novaConta.setNumeroNfe(conta.getNumeroNfe());
				novaConta.setNumeroRps(conta.getNumeroRps());
				novaConta.setNumeroNfce(conta.getNumeroNfce());
				novaConta.setNumeroOutroDoc(conta.getNumeroOutroDoc());
				novaConta.setNumeroOrdemServico(conta.getNumeroOrdemServico());
				novaConta.setNumeroRecibo(conta.getNumeroRecibo());
				novaConta.setObservacao(conta.getObservacao());
				novaConta.setOrigem(new OrigemService().findByDescricao(conta.getOrigem().getDescricao()));
				novaConta.setGrupoDespesaReceita(conta.getGrupoDespesaReceita());
				novaConta.setTipo(conta.getTipo());
				novaConta.setValor(conta.getValor());
				novaConta.setValorPago(conta.getValorPago());
				novaConta.setParametroBoleto(conta.getParametroBoleto());
				novaConta.setNumeroAuxVenda(conta.getNumeroAuxVenda());
				novaConta.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
				novaConta.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());
				novaConta.setNrParcela(i);
				novaConta.setNumeroOrdemServico(conta.getNumeroOrdemServico());
				novaConta.setDataOrdemServico(conta.getDataOrdemServico());

				contasPagarReceber.add(novaConta);
			}

			contaPagarReceberViewModel.setContaPagarReceber(this.contasPagarReceber);
		}
		catch (final NumberFormatException e)
		{
			// A non-numeric count only warns. contasPagarReceber has already been cleared by then.
			NotifierHelper.notifyWarn("Atenção!", "Informe apenas números na quantidade de parcelas");
			return;
		}
	}

	/**
	 * Opens the group search. A selection replaces the model's group, the binding shows it, and
	 * focus moves to origem. Cancelling the dialog changes nothing.
	 */
	private void selecionarGrupoReceitaDespesa()
	{
		GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
		if (grupoSelecionado != null)
		{
			this.contaPagarReceber.setGrupoDespesaReceita(null);
			this.contaPagarReceber.setGrupoDespesaReceita(grupoSelecionado);
			this.bindingContext = initDataBinding();
			txtOrigem.forceFocus();

		}
	}

	/**
	 * The search dialog is filtered by the natureza type derived from the entry's tipo. The
	 * selection is still checked with the same receivable/payable rules as the code lookup, and a
	 * mismatch leaves the model without a natureza.
	 */
	private void selecionarNaturezas()
	{
		Natureza natureza = DialogHelper.openNaturezaSelectionDialog(TipoNaturezaEnum.getNaturezaFromTipoConta(contaPagarReceber.getTipo()));
		if (natureza != null)
		{
			if (natureza.getTipoNatureza() != null && this.contaPagarReceber.getTipo().equals(PagarReceberEnum.RECEBER) && !natureza.getTipoNatureza().equals(
					TipoNaturezaEnum.RECEITA))
			{
				NotifierHelper.notifyErro("Ocorreu um erro", "Para contas a receber somente é permitido naturezas do tipo receita.");
				this.contaPagarReceber.setNatureza(null);
				btnSelecionarNatureza.forceFocus();
				return;
			}
			else if (natureza.getTipoNatureza() != null && this.contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR) && natureza.getTipoNatureza().equals(
					TipoNaturezaEnum.RECEITA))
			{
				NotifierHelper.notifyErro("Ocorreu um erro", "Para contas a pagar somente é permitido naturezas dos tipos dedução ou despesa/custo.");
				this.contaPagarReceber.setNatureza(null);
				btnSelecionarNatureza.forceFocus();
				return;
			}

			this.contaPagarReceber.setNatureza(null);
			this.contaPagarReceber.setNatureza(natureza);
			this.bindingContext = initDataBinding();

			if (txtConta.isEnabled())
			{
				txtConta.forceFocus();
			}
			else
			{
				buttonOk.forceFocus();
			}
		}
	}

	/**
	 * Copies the chosen client's name and address into the model and into the editable text
	 * fields, rebinds, enables the notes button, and moves focus to the value field.
	 */
	private void selecionarClienteFornecedor()
	{
		ClienteFornecedor clifor = DialogHelper.openClientesFornecedoresSelectionDialog();
		if (clifor != null)
		{
			this.contaPagarReceber.setClienteFornecedor(clifor);
			this.contaPagarReceber.setNomeClifor(clifor.getNome());
			this.contaPagarReceber.setEnderecoClifor(clifor.getEndereco());
			txtNome.setText(this.contaPagarReceber.getNomeClifor());
			txtEndereco.setText(this.contaPagarReceber.getEnderecoClifor());
			initDataBinding();
			txtValor.forceFocus();
			this.btnInfoCliente.setEnabled(true);

		}
	}

	/**
	 * The account is optional, so blank text is valid. With no account in the model, the whole
	 * text is looked up as an id. Otherwise the part before " - " is used, so "5 - Banco" looks up
	 * "5". An unknown id clears the field and fails.
	 */
	public boolean validarConta()
	{
		final String codigo = txtConta.getText().trim();
		if (codigo.isEmpty())
		{
			return true;
		}

		Conta conta;
		if (this.contaPagarReceber.getContaBaixa() == null)
		{
			conta = new ContaService().findContaByID(codigo);
			if (conta == null)
			{
				txtConta.setText("");
				return false;
			}
			this.contaPagarReceber.setContaBaixa(conta);

		}
		else
		{
			final String[] codigoConta = codigo.split(" - ");
			conta = new ContaService().findContaByID(codigoConta[0]);
			if (conta == null)
			{
				txtConta.setText("");
				return false;
			}
			if (!this.contaPagarReceber.getContaBaixa().getId().equals(codigo))
			{
				this.contaPagarReceber.setContaBaixa(conta);
			}
		}
		return true;
	}

	/**
	 * The text must hold a numeric code, either alone or before " - ", as in "301 - Vendas", which
	 * looks up 301. Blank or non-numeric text makes Long.parseLong throw. An unknown code clears
	 * the field and returns false.
	 */
	public boolean validarNatureza()
	{
		final String codigo = txtNatureza.getText().trim();

		Natureza natureza;
		if (this.contaPagarReceber.getNatureza() == null)
		{
			natureza = new NaturezaViewModel().findByCodigo(Long.parseLong(codigo));
			if (natureza == null)
			{
				txtNatureza.setText("");
				return false;
			}

			this.contaPagarReceber.setNatureza(natureza);
		}
		else
		{
			final String[] codigoNatureza = codigo.split(" - ");
			natureza = new NaturezaViewModel().findByCodigo(Long.parseLong(codigoNatureza[0]));
			if (natureza == null)
			{
				txtNatureza.setText("");
				return false;
			}

			if (!this.contaPagarReceber.getNatureza().getNumero().equals(codigo))
			{
				this.contaPagarReceber.setNatureza(natureza);
			}
		}
		return true;
	}

	/**
	 * Resolves the grupo text the same way as validarNatureza, but catches any exception. Blank or
	 * non-numeric text therefore clears the model's group and returns false, which the caller
	 * reports as a nonexistent group.
	 */
	public boolean validarGrupo()
	{
		try
		{
			final String codigo = txtGrupo.getText().trim();

			GrupoDespesaReceita grupo;
			if (this.contaPagarReceber.getGrupoDespesaReceita() == null)
			{
				grupo = new GrupoDespesaReceitaViewModel().findByCodigo(Long.parseLong(codigo));
				if (grupo != null)
				{
					this.contaPagarReceber.setGrupoDespesaReceita(grupo);
				}
				else
				{
					txtGrupo.setText("");
					return false;
				}
			}
			else
			{
				final String[] codigoGrupo = codigo.split(" - ");
				grupo = new GrupoDespesaReceitaViewModel().findByCodigo(Long.parseLong(codigoGrupo[0]));
				if (grupo != null)
				{

					if (!this.contaPagarReceber.getGrupoDespesaReceita().getNumero().equals(codigo))
					{
						this.contaPagarReceber.setGrupoDespesaReceita(grupo);
					}
				}
				else
				{
					txtGrupo.setText("");
					return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			this.contaPagarReceber.setGrupoDespesaReceita(null);
			txtGrupo.setText("");
			return false;
		}
	}

	/**
	 * The payer is either a linked client or a typed name. Without a client, a non-blank name is
	 * copied into nomeClifor, and a blank one fails.
	 */
	public boolean validarCliente()
	{
		if (this.contaPagarReceber.getClienteFornecedor() == null)
		{
			if (StringUtils.isBlank(txtNome.getText()))
			{
				return false;
			}
			this.contaPagarReceber.setNomeClifor(txtNome.getText());
		}
		return true;
	}

	@Override
	protected Point getInitialSize()
	{
		// Fixed starting size of 664 by 800 pixels.
		return new Point(664, 800);
	}

	@Override
	public String getTitleDialog()
	{
		// The title and the message below both switch to the read-only wording for a settled
		// (baixada) entry.
		if (this.contaBaixada)
		{
			return "Conta baixada";
		}
		return "Cadastro de Pagamentos/Recebimentos Futuros";
	}

	@Override
	public String getMessageDialog()
	{
		if (this.contaBaixada)
		{
			return "Consulta de conta baixada";
		}
		return "Preencha os dados para cadastrar um pagamento ou recebimento futuro";
	}

	/**
	 * Creates one history entry for every field listed in CampoHistoricoContaPagarReceberEnum,
	 * each tied to the current model. okPressed compares them with the model when an existing
	 * entry is saved.
	 */
	private void carregarHistorico()
	{
		for (CampoHistoricoContaPagarReceberEnum campo : CampoHistoricoContaPagarReceberEnum.values())
		{
			this.historicos.add(new HistoricoContaPagarReceber(this.contaPagarReceber, campo));
		}
	}

	public List<ContaPagarReceber> getContasPagarReceber()
	{
		return contasPagarReceber;
	}

	public void setContasPagarReceber(List<ContaPagarReceber> contasPagarReceber)
	{
		// Replaces the list that okPressed saves for edits and fills through gerarParcelas.
		this.contasPagarReceber = contasPagarReceber;
	}

	@Override
	public Image getImageDialog()
	{
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/contaPagarReceber/provisaoContaPagReceber32.png");
	}

	/**
	 * New entries always pass. For an existing entry, the due date stored in the database is
	 * compared with the model's. If they differ and the company preference demands a password, the
	 * password dialog must return OK, or the change is refused.
	 */
	private boolean validarDataPagamento()
	{
		if (this.contaPagarReceber.getId() == null)
		{
			return true;
		}

		Date dataVencimentoBanco = new ContaPagarReceberService().findDataVencimento(this.contaPagarReceber);
		this.contaPagarReceber.getDataVencimento();
		if (!dataVencimentoBanco.equals(this.contaPagarReceber.getDataVencimento()) && PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarDataConta())
		{
			SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_DATA_CONTA_CREDIARIO);
			if (dialogSenha.open() != Window.OK)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates a new context on every call and stores it in bindingContext. bindValue copies each
	 * model value into its widget when the binding is created, which is why the lookups call this
	 * after changing the model. Fields observed with SWT.NONE (the lookup fields and the document
	 * number) do not report edits, so their model values change only through the listeners.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected DataBindingContext initDataBinding()
	{
		bindingContext = new DataBindingContext();
		{
			IObservableValue<String> observeTextTxtNumeroDocumentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumeroDocumento);
			IObservableValue<Object> numeroDocumentoContaPagarReceberObserveValue = PojoProperties.value("numeroDocumento").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtNumeroDocumentoObserveWidget, numeroDocumentoContaPagarReceberObserveValue, null, null);
		}
		{
			IObservableValue<String> observeTextTxtContaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtConta);
			IObservableValue<Object> contacodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("contaBaixa.codigoDescricao").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtContaObserveWidget, contacodigoDescricaoContaPagarReceberObserveValue, null, null);
		}
		{
			IObservableValue<String> observeTextTxtOrigemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtOrigem);
			IObservableValue<Object> origemcodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("origem.nomeExibicao").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtOrigemObserveWidget, origemcodigoDescricaoContaPagarReceberObserveValue, null, null);
		}
		{
			IObservableValue<String> observeTextTxtGrupoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupo);
			IObservableValue<Object> grupoDespesaReceitacodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("grupoDespesaReceita.codigoDescricao").observe(
					contaPagarReceber);
			bindingContext.bindValue(observeTextTxtGrupoObserveWidget, grupoDespesaReceitacodigoDescricaoContaPagarReceberObserveValue, null, null);
		}
		{
			IObservableValue<String> observeTextTxtNaturezaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNatureza);
			IObservableValue<Object> naturezacodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("natureza.codigoDescricao").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtNaturezaObserveWidget, naturezacodigoDescricaoContaPagarReceberObserveValue, null, null);
		}
		{
			// The due-date chooser is wrapped in DateChooserComboAdapterObservableValue so it can
			// be bound as a Date.
			IObservableValue<Date> observeTextTxtDataObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataVencimento);
			IObservableValue<Object> dataVencimentoContaPagarReceberObserveValue = PojoProperties.value("dataVencimento").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtDataObserveWidget, dataVencimentoContaPagarReceberObserveValue, null, null);
		}
		{
			// The only binding with converters, between the money text and BigDecimal. Because it
			// listens to SWT.Modify, each edit updates valor right away.
			IObservableValue<String> observeTextMoneyTextFieldObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
			IObservableValue<Object> valorContaPagarReceberObserveValue = PojoProperties.value("valor").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextMoneyTextFieldObserveWidget, valorContaPagarReceberObserveValue,
					DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToStringConverter());
		}
		{
			IObservableValue<String> observeTextTxtCliforObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtClifor);
			IObservableValue<Object> clienteFornecedorcodigoDescricaoContaPagarReceberObserveValue = PojoProperties.value("clienteFornecedor.fantasiaCpfCnpj").observe(
					contaPagarReceber);
			bindingContext.bindValue(observeTextTxtCliforObserveWidget, clienteFornecedorcodigoDescricaoContaPagarReceberObserveValue, null, null);
		}
		{
			IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
			IObservableValue<Object> observacaoContaPagarReceberObserveValue = PojoProperties.value("observacao").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoContaPagarReceberObserveValue, null, null);
		}

		// sctnOutros and sctnNfe are checked only with isDisposed, so they must already have been
		// created, which createDialogArea does before the first rebuild.
		if (!sctnOutros.isDisposed())
		{
			{
				IObservableValue<Date> observeTextDtEmissaoOutroDocObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
				IObservableValue<Object> dtEmissaoOutroDocContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoOutroDoc").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextDtEmissaoOutroDocObserveWidget, dtEmissaoOutroDocContaPagarReceberObserveValue, null, null);
			}

			{
				IObservableValue<String> observeTextTxtNumOutroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumOutros);
				IObservableValue<Object> numeroOutroContaPagarReceberObserveValue = PojoProperties.value("numeroOutroDoc").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNumOutroObserveWidget, numeroOutroContaPagarReceberObserveValue, null, null);
			}
		}

		// The NF-e duplicate number is bound with SWT.NONE and only displays
		// duplicataNota.numeroDuplicata.
		if (!sctnNfe.isDisposed())
		{
			{
				IObservableValue<Date> observeTextDtEmissaoNfeObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
				IObservableValue<Object> dtEmissaoNfeContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoNfe").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextDtEmissaoNfeObserveWidget, dtEmissaoNfeContaPagarReceberObserveValue, null, null);
			}

			{
				IObservableValue<String> observeTextTxtNumNfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumNfe);
				IObservableValue<Object> numeroNfeContaPagarReceberObserveValue = PojoProperties.value("numeroNfe").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNumNfeObserveWidget, numeroNfeContaPagarReceberObserveValue, null, null);
			}
			{
				IObservableValue<String> observeTextTxtNumDuplicataObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDuplicataNumero);
				IObservableValue<Object> numeroDuplicataContaPagarReceberObserveValue = PojoProperties.value("duplicataNota.numeroDuplicata").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNumDuplicataObserveWidget, numeroDuplicataContaPagarReceberObserveValue, null, null);
			}
		}

		// Only the section still alive after ativarDesativarGrupos binds dateChooserDataEmissao,
		// so the shared chooser is bound to the date field of the visible origin.
		if (sctnBoleto != null && !sctnBoleto.isDisposed())
		{
			{
				IObservableValue<String> observeTextTxtNossoNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNossoNumero);
				IObservableValue<Object> nossoNumeroContaPagarReceberObserveValue = PojoProperties.value("nossoNumero").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNossoNumeroObserveWidget, nossoNumeroContaPagarReceberObserveValue, null, null);
			}

			{
				IObservableValue<Date> observeTextDtEmissaoBoletoObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
				IObservableValue<Object> dtEmissaoBoletoContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoBoleto").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextDtEmissaoBoletoObserveWidget, dtEmissaoBoletoContaPagarReceberObserveValue, null, null);
			}
		}
		if (sctnNfce != null && !sctnNfce.isDisposed())
		{
			{
				IObservableValue<Date> observeTextDtEmissaoNfceObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
				IObservableValue<Object> dtEmissaoNfceContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoNfce").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextDtEmissaoNfceObserveWidget, dtEmissaoNfceContaPagarReceberObserveValue, null, null);
			}

			{
				IObservableValue<String> observeTextTxtNumNfceObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumNfce);
				IObservableValue<Object> numeroNfceContaPagarReceberObserveValue = PojoProperties.value("numeroNfce").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNumNfceObserveWidget, numeroNfceContaPagarReceberObserveValue, null, null);
			}

			{
				// Shows the model's formaPagamento in the NFC-e section's read-only field.
				IObservableValue<String> observeTextTxtFormaNfceObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtFormaPgto);
				IObservableValue<Object> formaNfceContaPagarReceberObserveValue = PojoProperties.value("formaPagamento").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtFormaNfceObserveWidget, formaNfceContaPagarReceberObserveValue, null, null);
			}
		}
		if (sctnAuxiliar != null && !sctnAuxiliar.isDisposed())
		{
			{
				IObservableValue<String> observeTextTxtNumAuxObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAux);
				IObservableValue<Object> numeroAuxContaPagarReceberObserveValue = PojoProperties.value("numeroAuxVenda").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNumAuxObserveWidget, numeroAuxContaPagarReceberObserveValue, null, null);
			}
			{
				// The auxiliary-sale section shows the same formaPagamento value in its own
				// read-only field.
				IObservableValue<String> observeTextTxtFormaAuxObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtFormaPgtoAux);
				IObservableValue<Object> formaAuxContaPagarReceberObserveValue = PojoProperties.value("formaPagamento").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtFormaAuxObserveWidget, formaAuxContaPagarReceberObserveValue, null, null);
			}
		}

		if (sctnOrdemServico != null && !sctnOrdemServico.isDisposed())
		{
			{
				IObservableValue<String> observeTextTxtNumOrdemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumOrdem);
				IObservableValue<Object> numeroOrdemContaPagarReceberObserveValue = PojoProperties.value("numeroOrdemServico").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNumOrdemObserveWidget, numeroOrdemContaPagarReceberObserveValue, null, null);
			}
			{
				// The service-order chooser stores its date in dataOrdemServico.
				IObservableValue<Date> observeTextTxtNrOrdemObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
				IObservableValue<Object> dataOrdemServicoContaPagarReceberObserveValue = PojoProperties.value("dataOrdemServico").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNrOrdemObserveWidget, dataOrdemServicoContaPagarReceberObserveValue, null, null);
			}
		}

		if (sctnNfse != null && !sctnNfse.isDisposed())
		{
			{
				// The NFS-e chooser and number map to the RPS fields, dtEmissaoRps and numeroRps.
				IObservableValue<Date> observeTextDataNfseObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataEmissao);
				IObservableValue<Object> dataNfseContaPagarReceberObserveValue = PojoProperties.value("dtEmissaoRps").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextDataNfseObserveWidget, dataNfseContaPagarReceberObserveValue, null, null);
			}

			{
				IObservableValue<String> observeTextTxtNumNfseObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumNfse);
				IObservableValue<Object> numeroNfseContaPagarReceberObserveValue = PojoProperties.value("numeroRps").observe(contaPagarReceber);
				bindingContext.bindValue(observeTextTxtNumNfseObserveWidget, numeroNfseContaPagarReceberObserveValue, null, null);
			}
		}

		{
			// Binds the installment count to nrParcela. This is how the number typed in
			// txtParcelas reaches getNrParcela, which okPressed reads to choose between generating
			// installments and building a single copy.
			IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtParcelas);
			IObservableValue<Object> nrParcelaContaPagarReceberObserveValue = PojoProperties.value("nrParcela").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTextObserveWidget, nrParcelaContaPagarReceberObserveValue, null, null);
		}

		{
			// The name and address stay editable and are bound on every modification, so a payer
			// with no linked client can be typed in by hand.
			IObservableValue<String> observeTextTxtNomeCliforObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
			IObservableValue<Object> nomeCliforContaPagarReceberObserveValue = PojoProperties.value("nomeClifor").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtNomeCliforObserveWidget, nomeCliforContaPagarReceberObserveValue, null, null);
		}
		{
			IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
			IObservableValue<Object> enderecoContaPagarRecebergetClienteFornecedorObserveValue = PojoProperties.value("enderecoClifor").observe(contaPagarReceber);
			bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoContaPagarRecebergetClienteFornecedorObserveValue, null, null);
		}
		return bindingContext;
	}
}
