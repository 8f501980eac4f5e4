/*
 * Shows, in an Eclipse view, the LoteArquivoRemessa batches of one Conta within a date range, with
 * their BoletoGerado entries as tree rows, and lets the user write a copy of a batch to a
 * directory. The constructor builds the toolbar actions, and createPartControl builds the filter
 * form, the tree columns and the context menu, then preloads the account and default directory
 * from the logged company's ParametroBoleto. Each search goes through buscarPeriodo, which copies
 * the two date choosers into fields and hands the service result to the tree. contaCorrente and
 * caminhoArquivo are shared state, set by the preload, the account dialog or the directory dialog,
 * and read by searches and regeneration.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.GerarArquivoRemessaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.LoteArquivoRemessaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessa;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.telas.tree.contentProvider.ItensArquivoRetornoTreeContentProvider;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ArquivosRemessaView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.ArquivosRemessaView";

	/**
	 * Created at field initialisation on the default display, so it exists before
	 * createPartControl and every form widget built there shares its look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * One service instance is reused for every search.
	 */
	private LoteArquivoRemessaService service = new LoteArquivoRemessaService();

	/**
	 * Target directory for regenerated copies, seeded from the parameters' default path; when
	 * blank, the first regeneration asks for it and keeps the answer, so later regenerations reuse
	 * it without asking.
	 */
	private String caminhoArquivo;

	/**
	 * Stays null until the preload or the account dialog sets it; only the Buscar button checks
	 * for null, while the refresh action passes it to the service as it stands.
	 */
	private Conta contaCorrente;

	/**
	 * Filled by setarData right before each search and read only by buscarPeriodo.
	 */
	private Date dataInicial;
	private Date dataFinal;

	private Action actionAtualizar;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;

	private Action actionGerarArquivoRemessa;

	private TreeViewer treeViewArquivos;

	private Text txtContaCorrente;

	private ParametroBoleto parametroBoleto;

	/**
	 * Actions are built here, not in createPartControl, because setFocus runs actionAtualizar and
	 * the toolbar needs both actions once the form exists.
	 */
	public ArquivosRemessaView() {
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Reruns the search with whatever account and dates are currently set.
				buscarPeriodo();
				super.run();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		actionGerarArquivoRemessa = new Action("Gerar arquivo de remessa") {
			@Override
			public void run() {
				// The command runs on its own and the tree is not reloaded afterwards, so a new
				// batch shows up only after the next search.
				new GerarArquivoRemessaCommand().executeCommand();
				super.run();
			}
		};
		actionGerarArquivoRemessa
				.setImageDescriptor(ResourceManager.getPluginImageDescriptor("arquivoRemessaRetorno/arquivoRemessa16.png"));
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form form = formToolkit.createForm(container);
		formToolkit.paintBordersFor(form);
		form.setText("Histórico de arquivos de remessa");
		form.setImage(ResourceManager.getPluginImage("arquivoRemessaRetorno/arquivoRemessa32.png"));
		form.getBody().setLayout(new GridLayout(1, false));
		// Empty label used as a spacer row above the filter section in the one-column body grid.
		new Label(form.getBody(), SWT.NONE);
		final Section sctnFiltros = formToolkit.createSection(form.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		final Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Seven columns fit both filter rows: account label 2 + text 4 + button 1 = 7, then period
		// label 2 + start date 1 + "à" 1 + end date 1 + Buscar 1 + filler label 1 = 7.
		compositeFiltros.setLayout(new GridLayout(7, false));

		final Label lblContaCorrente = new Label(compositeFiltros, SWT.NONE);
		lblContaCorrente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblContaCorrente.setText("Conta Corrente");

		txtContaCorrente = new Text(compositeFiltros, SWT.BORDER);
		// Disabled so the account can change only through the selection button, keeping the text
		// in step with contaCorrente.
		txtContaCorrente.setEnabled(false);
		final GridData gdTxtContaCorrente = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtContaCorrente.widthHint = 320;
		txtContaCorrente.setLayoutData(gdTxtContaCorrente);

		final Button btnSelecionarContaCorrente = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarContaCorrente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Conta contaSelecionada = DialogHelper.openContaCorrenteSelectionDialog();
				if (contaSelecionada != null) {
					// The account is reloaded by id through ContaService instead of using the
					// dialog's object, and its text and a new search follow at once.
					contaCorrente = new ContaService().find(contaSelecionada.getId());
					txtContaCorrente.setText(contaCorrente.getStringBoleto());
					buscarPeriodo();
				}
			}
		});
		btnSelecionarContaCorrente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		final Label label = new Label(compositeFiltros, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		label.setText("Período");
		formToolkit.adapt(label, true, true);

		dtInicial = new DateChooserComboAdapter(compositeFiltros,
				DateChooserComboAdapter.TipoDateChooser.INICIO);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		final Label lbla = new Label(compositeFiltros, SWT.NONE);
		lbla.setText("à");
		formToolkit.adapt(lbla, true, true);

		dtFinal = new DateChooserComboAdapter(compositeFiltros,
				DateChooserComboAdapter.TipoDateChooser.FIM);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		final Button btnBusca = new Button(compositeFiltros, SWT.NONE);
		btnBusca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guards the manual search only; without an account the user gets a warning and
				// the tree keeps its current rows.
				if (contaCorrente == null) {
					NotifierHelper.notifyWarn("Atenção!", "Deve ser selecionada uma conta corrente!");
				} else {
					buscarPeriodo();
				}
			}
		});
		btnBusca.setText("Buscar");
		btnBusca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBusca, true, true);

		// Filler that completes the seventh cell of the second filter row.
		new Label(compositeFiltros, SWT.NONE);

		// MULTI allows several selected rows, but the context menu acts only on the first.
		treeViewArquivos = new TreeViewer(form.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		final Tree treeItens = treeViewArquivos.getTree();
		treeItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		treeItens.setLinesVisible(true);
		treeItens.setHeaderVisible(true);

		// Each column's label provider handles two row types, LoteArquivoRemessa and BoletoGerado,
		// which is why every header names two meanings split by a slash; any other element gets
		// empty text.
		treeViewArquivos.setContentProvider(new ItensArquivoRetornoTreeContentProvider());

		formToolkit.paintBordersFor(treeItens);

		final TreeViewerColumn tvcLote = new TreeViewerColumn(treeViewArquivos, SWT.NONE);
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof LoteArquivoRemessa) {
					return ((LoteArquivoRemessa) element).getLote().toString();
				} else if (element instanceof BoletoGerado) {
					return ((BoletoGerado) element).getId().toString();
				}
				return "";
			}
			@Override
			public Image getImage(Object element) {
				// Any element that is not a batch, slip rows included, gets the barcode icon.
				if (element instanceof LoteArquivoRemessa) {
					return ResourceManager.getPluginImage("arquivoRemessaRetorno/arquivoRemessa16.png");
				} else {
					return ResourceManager.getPluginImage("boleto/barcode16.png");
				}
			}
		});
		final TreeColumn tblclmnLote = tvcLote.getColumn();
		tblclmnLote.setWidth(100);
		tblclmnLote.setText("Lote/ID");

		final TreeViewerColumn tvcSequencialDiario = new TreeViewerColumn(treeViewArquivos, SWT.NONE);
		tvcSequencialDiario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof LoteArquivoRemessa) {
					// A batch without a daily sequence shows an empty cell instead of failing on
					// toString.
					if (((LoteArquivoRemessa) element).getSequencialDiario() != null) {
						return ((LoteArquivoRemessa) element).getSequencialDiario().toString();
					}
				} else if (element instanceof BoletoGerado) {
					return ((BoletoGerado) element).getNumeroDocumento();
				}
				return "";
			}
		});
		final TreeColumn tblclmnSequencialDiario = tvcSequencialDiario.getColumn();
		tblclmnSequencialDiario.setWidth(110);
		tblclmnSequencialDiario.setText("Seq. diário/Nº Doc");

		final TreeViewerColumn tvcDataProcessamento = new TreeViewerColumn(treeViewArquivos, SWT.NONE);
		tvcDataProcessamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof LoteArquivoRemessa) {
					// Batch rows show date and time, slip rows only the due date, both in the
					// default locale's format.
					return DateFormat.getDateTimeInstance().format(((LoteArquivoRemessa) element).getDataProcessamento());
				} else if (element instanceof BoletoGerado) {
					return DateFormat.getDateInstance().format(((BoletoGerado) element).getDataVencimento());
				}
				return "";
			}
		});
		final TreeColumn tblclmnDataProcessamento = tvcDataProcessamento.getColumn();
		tblclmnDataProcessamento.setWidth(140);
		tblclmnDataProcessamento.setText("Processamento/Vencto");

		final TreeViewerColumn tvcDiretorio = new TreeViewerColumn(treeViewArquivos, SWT.NONE);
		tvcDiretorio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof LoteArquivoRemessa) {
					return ((LoteArquivoRemessa) element).getDiretorioDestino();
				} else if (element instanceof BoletoGerado) {
					return ((BoletoGerado) element).getNossoNumero();
				}
				return "";
			}
		});
		final TreeColumn tblclmnDiretorio = tvcDiretorio.getColumn();
		tblclmnDiretorio.setWidth(150);
		tblclmnDiretorio.setText("Diretório/Nosso número");

		final TreeViewerColumn tvcCliFor = new TreeViewerColumn(treeViewArquivos, SWT.NONE);
		tvcCliFor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof LoteArquivoRemessa) {
					// A batch without a log shows an empty cell; otherwise the name of the user
					// who registered it.
					if (((LoteArquivoRemessa) element).getLog() != null) {
						return ((LoteArquivoRemessa) element).getLog().getUsuarioCadastro().getNome();
					}
				} else if (element instanceof BoletoGerado) {
					return ((BoletoGerado) element).getCliFor().getNome();
				}
				return "";
			}
		});
		final TreeColumn tblclmnClientefornecedor = tvcCliFor.getColumn();
		tblclmnClientefornecedor.setWidth(200);
		tblclmnClientefornecedor.setText("Usuário/Cliente");

		final TreeViewerColumn tvcValorBoleto = new TreeViewerColumn(treeViewArquivos, SWT.NONE);
		tvcValorBoleto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Only slip rows have a value, formatted as currency in the default locale; batch
				// rows stay empty.
				if (element instanceof BoletoGerado) {
					return NumberFormat.getCurrencyInstance().format(((BoletoGerado) element).getValorBoleto());

				}
				return "";
			}
		});
		final TreeColumn tblclmnValorBoleto = tvcValorBoleto.getColumn();
		tblclmnValorBoleto.setWidth(85);
		tblclmnValorBoleto.setText("Valor boleto");

		final Menu menu = new Menu(treeItens);
		treeItens.setMenu(menu);

		final MenuItem mntmRegerarArquivo = new MenuItem(menu, SWT.NONE);
		mntmRegerarArquivo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only the first selected element is used, and if it is a BoletoGerado the menu
				// item does nothing.
				IStructuredSelection selection = (IStructuredSelection) treeViewArquivos.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof LoteArquivoRemessa) {
					LoteArquivoRemessa lote = (LoteArquivoRemessa) select;
					// With a saved directory the copy is written there directly, without asking
					// again.
					if (StringUtils.isNotBlank(caminhoArquivo)) {
						new BoletoGeradoViewModel().gerarCopiaArquivoRemessa(contaCorrente, lote, new File(caminhoArquivo));
					} else {
						final DirectoryDialog dialog = new DirectoryDialog(new Shell());
						dialog.setText("Selecione o diretório");
						dialog.setMessage("Selecione o diretório para salvar o arquivo de remessa");
						// open returns null when the dialog is cancelled, so the empty check below
						// skips generation and leaves caminhoArquivo null, and the next attempt
						// asks again.
						caminhoArquivo = dialog.open();
						if (StringUtils.isNotEmpty(caminhoArquivo)) {
							// The separator is appended only to directories picked here, e.g. a
							// pick of C:\remessas on Windows becomes C:\remessas\; a path from the
							// parameters is used exactly as stored.
							caminhoArquivo += File.separatorChar;
							new BoletoGeradoViewModel().gerarCopiaArquivoRemessa(contaCorrente, lote, new File(caminhoArquivo));
						}
					}
				}
			}
		});
		mntmRegerarArquivo.setText("Regerar arquivo");
		mntmRegerarArquivo.setImage(ImageEnum.ICONE_REATIVAR.getImage());

		// Preloads the account and default directory; if this throws, an error is shown and both
		// fields stay null, so the user must pick an account and, on regeneration, a directory.
		try {
			parametroBoleto = PreferenciaHelper.getParametroBoletoEmpresaLogada();

			if (parametroBoleto != null) {
				contaCorrente = parametroBoleto.getContaCorrente();

				if (contaCorrente != null) {
					txtContaCorrente.setText(contaCorrente.getStringBoleto());
				}
				caminhoArquivo = parametroBoleto.getCaminhoPadraoArquivoRemessa();
			}
		} catch (Exception e1) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhuma conta corrente não foi encontrada!");
		}

		// Generate comes before refresh on the toolbar, and update(true) forces the toolbar to
		// show the added items.
		form.getToolBarManager().add(actionGerarArquivoRemessa);
		form.getToolBarManager().add(actionAtualizar);
		form.getToolBarManager().update(true);
	}

	/**
	 * seta os valores das datas no formato date
	 */
	private void setarData() {
		// Takes the chooser values at call time, so a search always uses what the widgets
		// currently show.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Método para buscar pelo o período
	 */
	private void buscarPeriodo() {
		setarData();
		// Both dates are required; if either is null an error is shown and the tree keeps its
		// previous input.
		if (dataInicial != null && dataFinal != null) {
			List<LoteArquivoRemessa> lotes = service.findAllByContaCorrente(contaCorrente, dataInicial, dataFinal);
			// setInput replaces the whole tree content with the returned list, and refresh redraws
			// it.
			treeViewArquivos.setInput(lotes);
			treeViewArquivos.refresh();
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Campo data deve ser informado");
		}
	}

	@Override
	public void setFocus() {
		// Focusing the view runs the refresh action, so every focus reruns the search and, with a
		// date missing, shows the date error again.
		actionAtualizar.run();
	}
}
