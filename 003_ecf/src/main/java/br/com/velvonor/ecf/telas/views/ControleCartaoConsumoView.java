/*
 * Eclipse view that lists consumption cards in three tabs (all, free, in use), looks a card up by
 * number, filters the first tab by customer name and shows card totals. Data always comes from
 * CartaoConsumoViewModel. setInputAndRefreshAll reloads only the selected tab's viewer and then
 * the totals, and the toolbar refresh, the clear button, table focus and setFocus all route
 * through it. The constructor builds the actions before createPartControl adds them to the
 * toolbar, so that order must be kept. The in-use tab has checkboxes and a context menu that
 * merges the ticked cards' accounts into the first ticked card's account and then opens billing.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenContaGourmetCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.telas.dialogs.CartaoConsumoDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Workbench view part; all widget fields stay null until createPartControl runs, which is why
 * refresh code checks the tab folder before touching anything.
 */
public class ControleCartaoConsumoView extends ViewPart {
	
	/**
	 * Identifier under which the workbench finds this view; it has to match the id the view is
	 * registered with.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView"; //$NON-NLS-1$

	/**
	 * Toolkit bound to the default display; every widget passed to adapt or paintBordersFor gets
	 * the forms look from it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Single view model shared by the tab reloads, the totals, the name filter and the
	 * double-click reload.
	 */
	private CartaoConsumoViewModel viewModel = new CartaoConsumoViewModel();
    
	/**
	 * Static icons, loaded once per class and shared by every instance; the check and food icons
	 * are what the situation column shows for free and in-use cards.
	 */
	private static final Image ICONE_LIVRE = ImageCache.getImage("funcoes/check32.png");
	private static final Image ICONE_EM_USO = ImageCache.getImage("mesa/food32.png");
	/**
	 * Red and green dots drawn beside the card number: red for a card in use, green otherwise.
	 */
	private static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	private static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	
	private Action actionAtualizar;
	private Action actionCadastarCartao;
	private Text txtBuscarCartao;
	private TableViewer tvTodosCartoes;
	private TableViewer tvCartoesLivres;
	private CheckboxTableViewer tvCartoesEmUso;
	
	private Table tableCartoes;
	private Text txtTotalCartoesLivre;
	private Text txtTotalCartoesEmUso;
	private Text txtTotalCartoes;
	private Action actionNovaContaGourmet;
	private TabFolder tabFolderCartoes;
	private String tbtmEmUsoTitle = "Em Uso | F7";
	private Text txtNomeCliente;
	
	/**
	 * Actions must exist before createPartControl, which adds them to the form toolbar.
	 */
	public ControleCartaoConsumoView() {
		
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		
		// Refresh reloads only the tab currently selected, plus the totals, through
		// setInputAndRefreshAll.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				setInputAndRefreshAll();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		actionCadastarCartao = new Action("Cadastrar cartão de consumo") {
			@Override
			public void run() {
				CartaoConsumoDialog dialog = new CartaoConsumoDialog();
				// The tables are reloaded only when the registration dialog closes with OK;
				// cancelling leaves them as they were.
				if(dialog.open() == Window.OK)
					actionAtualizar.run();
			}
		};
		actionCadastarCartao.setImageDescriptor(ImageEnum.ICONE_CARTAO_CONSUMO.getImageDescriptor());
		
		actionNovaContaGourmet = new Action("Nova conta de cliente") {
			@Override
			public void run() {
				try {
					// Runs the command with a null event and no account, so no card is tied to the
					// new account; a failure is shown as a notice and logged without the exception
					// itself.
					new OpenContaGourmetCommand().execute(null);
				} catch (ExecutionException e) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao abrir a conta gourmet");
					Logger.getLogger(this.getClass()).error("Ocorreu um erro ao abrir a conta gourmet");
				}
			}
		};
		actionNovaContaGourmet.setImageDescriptor(ImageEnum.ICONE_CONTA_GOURMET.getImageDescriptor());
		
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmControlesDeCartoes = formToolkit.createForm(parent);
		frmControlesDeCartoes.setImage(ResourceManager.getPluginImage("cartaoConsumo/cartaoConsumo32.png"));
		formToolkit.paintBordersFor(frmControlesDeCartoes);
		frmControlesDeCartoes.setText("Consulta de cartões");
		// Six-column grid: search label and field, name label and field, clear button and an empty
		// filler label; the tab folder and the totals section each span all six.
		frmControlesDeCartoes.getBody().setLayout(new GridLayout(6, false));
		
		Label lblBuscarCartao = new Label(frmControlesDeCartoes.getBody(), SWT.NONE);
		lblBuscarCartao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscarCartao, true, true);
		lblBuscarCartao.setText("Buscar Cartão");
		
		txtBuscarCartao = new Text(frmControlesDeCartoes.getBody(), SWT.BORDER);
		GridData gdTxtBuscarCartao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtBuscarCartao.widthHint = 157;
		txtBuscarCartao.setLayoutData(gdTxtBuscarCartao);
		txtBuscarCartao.setMessage("Número do cartão + Enter(↵)");
		txtBuscarCartao.setToolTipText("Informe o número do cartão + Enter(↵) para abrir a conta do cliente");
		txtBuscarCartao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				
				// Enter or Tab starts the lookup; since this is keyReleased, the field already
				// holds the full typed number.
				if(e.character == SWT.CR || e.character == SWT.TAB) {
					
					if(StringUtils.isNotBlank(txtBuscarCartao.getText())) {
						
						// Lookup uses a fresh view model instead of the shared field; blank input
						// is ignored without any notice.
						CartaoConsumo cartao = new CartaoConsumoViewModel().findByNumero(txtBuscarCartao.getText());
						
						// Unknown number: error notice, and the field is cleared so the next
						// number starts from empty.
						if(cartao == null) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Nenhum cartão encontrado com o código [" + txtBuscarCartao.getText() + "]");
							txtBuscarCartao.setText("");
							return;
						}
						
						// Found card: the static helper opens its account, then the field is
						// cleared for the next lookup.
						CartaoConsumoViewModel.abrirContaCartao(cartao);
						txtBuscarCartao.setText("");
					}
				}
			}
		});
		formToolkit.adapt(txtBuscarCartao, true, true);
		
		Label lblNomeCliente = new Label(frmControlesDeCartoes.getBody(), SWT.NONE);
		lblNomeCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeCliente, true, true);
		lblNomeCliente.setText("Consulta por nome");
		
		txtNomeCliente = new Text(frmControlesDeCartoes.getBody(), SWT.BORDER);
		txtNomeCliente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					
					// An empty name restores the unfiltered list in the first tab only.
					if (txtNomeCliente.getText().isEmpty() || txtNomeCliente == null) {
						txtNomeCliente.setText("");
						tvTodosCartoes.setInput(viewModel.findAll());
						tvTodosCartoes.refresh();
						return;
					}
					
					// The filter runs twice: through the service only to test for matches, then
					// through the view model to fill the table. With no match, the table keeps its
					// previous rows and only the field is cleared.
					List<CartaoConsumo> findFiltro = new CartaoConsumoService().findFiltro(txtNomeCliente.getText());
					if(findFiltro == null || findFiltro.isEmpty()) {
						NotifierHelper.notifyInfo("Atenção", "Não foi encontrado nenhuma mesa com o cliente informado!");
						txtNomeCliente.setText("");
						return;
					}
					
					// Only the first tab's viewer is filtered; the free and in-use tabs are
					// untouched.
					tvTodosCartoes.setInput(viewModel.findFiltro(txtNomeCliente.getText()));
					tvTodosCartoes.refresh();
				}

			}
		});
		txtNomeCliente.setMessage("Nome do cliente + Enter(↵)");
		txtNomeCliente.setToolTipText("Informe o nome do cliente + Enter(↵) para visualizar os cartões de cliente");
		formToolkit.adapt(txtNomeCliente, true, true);
		formToolkit.adapt(txtNomeCliente, true, true);
		
		Button btnLimparCliente = new Button(frmControlesDeCartoes.getBody(), SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the name filter first so the reload of the selected tab is unfiltered.
				txtNomeCliente.setText("");
				setInputAndRefreshAll();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		// Filler label occupies the sixth grid cell so the tab folder starts on a new row.
		new Label(frmControlesDeCartoes.getBody(), SWT.NONE);
		
		tabFolderCartoes = new TabFolder(frmControlesDeCartoes.getBody(), SWT.NONE);
		// Spans all six columns and grabs the spare space in both directions, so the tables take
		// most of the form.
		tabFolderCartoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(tabFolderCartoes);
		formToolkit.paintBordersFor(tabFolderCartoes);
		
		TabItem tbtmTodas = new TabItem(tabFolderCartoes, SWT.NONE);
		tbtmTodas.setText("Todos | F5");
		tbtmTodas.setImage(ResourceManager.getPluginImage("cartaoConsumo/cartaoConsumo16.png"));
		tbtmTodas.setToolTipText("Clique sobre a aba ou pressione F5 para ver todos os cartões");
		
		Composite compositeTodas = new Composite(tabFolderCartoes, SWT.NONE);
		tbtmTodas.setControl(compositeTodas);
		formToolkit.paintBordersFor(compositeTodas);
		compositeTodas.setLayout(new GridLayout(1, false));
		
		tvTodosCartoes = new TableViewer(compositeTodas, SWT.BORDER | SWT.FULL_SELECTION);
		// The first two tables are single-selection with no context menu; only the in-use table
		// gets a menu, via the true flag.
		criarTabela(tvTodosCartoes, false);
		
		TabItem tbtmLivres = new TabItem(tabFolderCartoes, SWT.NONE);
		tbtmLivres.setText("Livres | F6");
		tbtmLivres.setImage(ResourceManager.getPluginImage("funcoes/check32.png"));
		tbtmLivres.setToolTipText("Clique sobre a aba ou pressione F6 para ver todos os cartões que estão livres");
		
		Composite compositeLivres = new Composite(tabFolderCartoes, SWT.NONE);
		tbtmLivres.setControl(compositeLivres);
		formToolkit.paintBordersFor(compositeLivres);
		compositeLivres.setLayout(new GridLayout(1, false));
		
		tvCartoesLivres = new TableViewer(compositeLivres, SWT.BORDER | SWT.FULL_SELECTION);
		criarTabela(tvCartoesLivres, false);
		
		TabItem tbtmEmUso = new TabItem(tabFolderCartoes, SWT.NONE);
		tbtmEmUso.setText(tbtmEmUsoTitle);
		tbtmEmUso.setImage(ResourceManager.getPluginImage("mesa/food32.png"));
		tbtmEmUso.setToolTipText("Clique sobre a aba ou pressione F7 para ver todos os cartões que estão em uso");
		
		Composite compositeEmUso = new Composite(tabFolderCartoes, SWT.NONE);
		tbtmEmUso.setControl(compositeEmUso);
		formToolkit.paintBordersFor(compositeEmUso);
		compositeEmUso.setLayout(new GridLayout(1, false));
		
		// Checkbox viewer with multi-selection, so getCartoesSelecionados can read the ticked
		// cards for the merge.
		tvCartoesEmUso = CheckboxTableViewer.newCheckList(compositeEmUso, SWT.BORDER | SWT.MULTI);
		criarTabela(tvCartoesEmUso, true);
		
		Section sctnTotalizadorDeCartoes = formToolkit.createSection(frmControlesDeCartoes.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnTotalizadorDeCartoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1));
		formToolkit.paintBordersFor(sctnTotalizadorDeCartoes);
		sctnTotalizadorDeCartoes.setText("Totalizador de Cartões");
		// Starts expanded; the twistie lets the user collapse the totals.
		sctnTotalizadorDeCartoes.setExpanded(true);
		
		Composite compositeTotalizadorCartoes = formToolkit.createComposite(sctnTotalizadorDeCartoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadorCartoes);
		sctnTotalizadorDeCartoes.setClient(compositeTotalizadorCartoes);
		compositeTotalizadorCartoes.setLayout(new GridLayout(6, false));
		
		Label lblTotalCartoesLivre = new Label(compositeTotalizadorCartoes, SWT.NONE);
		lblTotalCartoesLivre.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalCartoesLivre, true, true);
		lblTotalCartoesLivre.setText("Cartões Livres:");
		
		txtTotalCartoesLivre = new Text(compositeTotalizadorCartoes, SWT.BORDER);
		txtTotalCartoesLivre.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdTxtTotalCartoesLivre = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalCartoesLivre.widthHint = 80;
		txtTotalCartoesLivre.setLayoutData(gdTxtTotalCartoesLivre);
		// Disabled so the totals can't be edited; only atualizarTotalizadores writes them.
		txtTotalCartoesLivre.setEnabled(false);
		formToolkit.adapt(txtTotalCartoesLivre, true, true);
		
		Label lblTotalCartoesEmUso = new Label(compositeTotalizadorCartoes, SWT.NONE);
		lblTotalCartoesEmUso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalCartoesEmUso, true, true);
		lblTotalCartoesEmUso.setText("Cartões em Uso:");
		
		txtTotalCartoesEmUso = new Text(compositeTotalizadorCartoes, SWT.BORDER);
		txtTotalCartoesEmUso.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdTxtTotalCartoesEmUso = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalCartoesEmUso.widthHint = 80;
		txtTotalCartoesEmUso.setLayoutData(gdTxtTotalCartoesEmUso);
		txtTotalCartoesEmUso.setEnabled(false);
		formToolkit.adapt(txtTotalCartoesEmUso, true, true);
		
		Label lblTotalCartoes = new Label(compositeTotalizadorCartoes, SWT.NONE);
		lblTotalCartoes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalCartoes, true, true);
		lblTotalCartoes.setText("Total de Cartões:");
		
		txtTotalCartoes = new Text(compositeTotalizadorCartoes, SWT.BORDER);
		txtTotalCartoes.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdTxtTotalCartoes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtTotalCartoes.widthHint = 80;
		txtTotalCartoes.setLayoutData(gdTxtTotalCartoes);
		txtTotalCartoes.setEnabled(false);
		formToolkit.adapt(txtTotalCartoes, true, true);
		// tableCartoes now holds the last table built by criarTabela, the in-use one.
		formToolkit.paintBordersFor(tableCartoes);
		
		// Toolbar order is new account, register card, refresh; update(true) makes the items added
		// after the form was created show up.
		frmControlesDeCartoes.getToolBarManager().add(actionNovaContaGourmet);
		frmControlesDeCartoes.getToolBarManager().add(actionCadastarCartao);
		frmControlesDeCartoes.getToolBarManager().add(actionAtualizar);
		frmControlesDeCartoes.getToolBarManager().update(true);
		
	}
	
	/**
	 * Sets up one viewer: array content provider, table look, double-click and focus handlers,
	 * four columns and, when isEnableMenu is true, the merge context menu. Each call overwrites
	 * the shared tableCartoes field with this viewer's table.
	 */
	private void criarTabela(TableViewer tv, boolean isEnableMenu) {
		tv.setContentProvider(ArrayContentProvider.getInstance());
		tableCartoes = tv.getTable();
		tableCartoes.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL));
		tableCartoes.setLinesVisible(true);
		tableCartoes.setHeaderVisible(true);
		tableCartoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tableCartoes.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Takes the selected element; an empty selection gives null and the double-click
				// does nothing.
				CartaoConsumo cartao = (CartaoConsumo)SelectionHelper.getObject(tv.getSelection());
				if(cartao == null)
					return;
				
				// Reloads the card by id so the account check uses current data, not the row
				// object loaded at the last refresh.
				cartao = viewModel.find(cartao.getId());
				
				// A card that already has an account opens that account; a card without one goes
				// to the static helper that opens an account for it.
				if(cartao.getContaGourmet() != null) {
					try {
						new OpenContaGourmetCommand(cartao.getContaGourmet()).execute(null);
					} catch (ExecutionException ex) {
						Logger.getLogger(ControleCartaoConsumoView.class).error("Ocorreu um erro ao abrir o editor. ", ex);
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edição", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
						
					}
				}
				else {
					CartaoConsumoViewModel.abrirContaCartao(cartao);
				}
			}
		});
		
		// Gaining focus reloads the selected tab, but only while the name field is empty, so a
		// name-filtered list is not overwritten.
		tableCartoes.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (txtNomeCliente.getText().isEmpty() || txtNomeCliente == null)
					setInputAndRefreshAll();
			}
		});

		//COLUNA NUMERO
		TableViewerColumn tvcNumero = new TableViewerColumn(tv, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public Image getImage(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				// The null check keeps the green dot for a missing element; only a card in use
				// gets the red one.
				if(cartao != null && cartao.getEmUso())
					return ICONE_BOLA_VERMELHA;
				return ICONE_BOLA_VERDE;
			}
			
			@Override
			public String getText(Object element) {
				return ((CartaoConsumo)element).getNumero();
			}
			
			@Override
			public String getToolTipText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				if(cartao != null && cartao.getEmUso())
					return "Conta aberta em "+DateFormat.getDateTimeInstance().format(cartao.getContaGourmet().getData());
				return "Cartão livre para uso";
			}
			
		});
		
		final TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setImage(ImageEnum.ICONE_CARTAO_CONSUMO.getImage());
		tblclmnNumero.setWidth(100);
		tblclmnNumero.setText("Número");
		
		// Without this, the getToolTipText overrides of every column are never shown; one call
		// covers all columns of this viewer.
		ColumnViewerToolTipSupport.enableFor(tvcNumero.getViewer());
		
		//COLUNA SITUACAO
		TableViewerColumn tvcSituacao = new TableViewerColumn(tv, SWT.NONE);
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				if(cartao!=null)
					return cartao.getStatusCartao();
				return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				// The text colour comes from the card itself, so the status text and its colour
				// stay in step.
				return cartao.getColorStatusCartao();
			}
			
			@Override
			public Image getImage(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				// Food icon for a card in use, check icon for a free one; no icon for a null
				// element.
				if(cartao!=null)
					return getImagemStatusCartao(cartao);
				return null;
			}
				
			
			@Override
			public String getToolTipText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				if(cartao != null && cartao.getEmUso())
					return "Conta aberta em "+DateFormat.getDateTimeInstance().format(cartao.getContaGourmet().getData());
				return "Cartão livre para uso";
			}
		});
		
		TableColumn tblclmnSituacao = tvcSituacao.getColumn();
		tblclmnSituacao.setAlignment(SWT.CENTER);
		tblclmnSituacao.setWidth(120);
		tblclmnSituacao.setText("Situação");
		
		//COLUNA SUBTOTAL
		TableViewerColumn tvcSubtotal= new TableViewerColumn(tv, SWT.NONE);
		tvcSubtotal.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				// Account total in the default locale's currency format, e.g. 12.5 shows as R$
				// 12,50 under a Brazilian locale; free cards show a blank cell.
				if(cartao != null && cartao.getEmUso())
					return NumberFormat.getCurrencyInstance().format(cartao.getContaGourmet().getValorTotal());
				return "";
			}
			
			@Override
			public String getToolTipText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				if(cartao != null && cartao.getEmUso())
					return "Total da conta "+NumberFormat.getCurrencyInstance().format(cartao.getContaGourmet().getValorTotal())+", pago antecipadamente "+NumberFormat.getCurrencyInstance().format(cartao.getContaGourmet().getValorTotalPago())+", restante "+NumberFormat.getCurrencyInstance().format(cartao.getContaGourmet().getValorTotalRestante());
				return null;
			}
		});
		final TableColumn tblclmnSubtotal = tvcSubtotal.getColumn();
		tblclmnSubtotal.setWidth(100);
		tblclmnSubtotal.setText("Subtotal");
		
		//COLUNA GARCON
		TableViewerColumn tvcGarcon= new TableViewerColumn(tv, SWT.NONE);
		tvcGarcon.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				CartaoConsumo cartao = (CartaoConsumo)element;
				if(cartao != null && cartao.getEmUso())
					return cartao.getContaGourmet().getGarcom() != null ? cartao.getContaGourmet().getGarcom().getNome() : "";
				return "";
			}
		});
		final TableColumn tblclmnGarcom = tvcGarcon.getColumn();
		tblclmnGarcom.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));
		tblclmnGarcom.setWidth(100);
		tblclmnGarcom.setText("Garçom");
		
		// Only the in-use table gets this menu; its single item starts the merge of the ticked
		// cards.
		if(isEnableMenu) {
			Menu menu = new Menu(tableCartoes);
			tableCartoes.setMenu(menu);
			
			MenuItem mntmFinalizarSelecionados = new MenuItem(menu, SWT.NONE);
			mntmFinalizarSelecionados.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					transferirVariosSelecionados();
				}
		
			});
			
			mntmFinalizarSelecionados.setText("Finalizar cartões selecionados");
			mntmFinalizarSelecionados.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
			
		}
	}
	
	private void setInputAndRefreshAll() {
		
		// Guards against calls before the widgets exist or after the view is closed, since actions
		// and setFocus can run at those times.
		if(tabFolderCartoes != null && !tabFolderCartoes.isDisposed()) {
			
			// Indexes follow the order the tabs were created: 0 all, 1 free, 2 in use. Tabs that
			// are not selected keep their last input until they are selected and refreshed.
			if(tabFolderCartoes.getSelectionIndex()==0) {
				tvTodosCartoes.setInput(viewModel.findAll());
				tvTodosCartoes.refresh();
				// Reloading the first tab drops any name filter, so the field is cleared to match
				// the unfiltered list.
				txtNomeCliente.setText("");				
			}

			if(tabFolderCartoes.getSelectionIndex()==1) {
				tvCartoesLivres.setInput(viewModel.findAllLivres());
				tvCartoesLivres.refresh();			
			}

			if(tabFolderCartoes.getSelectionIndex()==2) {
				tvCartoesEmUso.setInput(viewModel.findAllEmUso());
				tvCartoesEmUso.refresh();			
			}
			
			// Totals are recomputed on every reload, whichever tab is selected.
			atualizarTotalizadores();
		}
	}
	
	private Image getImagemStatusCartao(CartaoConsumo cartao) {
		if(cartao.getEmUso())
			return ICONE_EM_USO;
		
		return ICONE_LIVRE;
	}
	
	private void atualizarTotalizadores() {
		// Each count is asked from the view model again for the sum; e.g. 8 free and 3 in use show
		// 8, 3 and 11.
		txtTotalCartoesLivre.setText(viewModel.totalCartoesLivres().toString());
		txtTotalCartoesEmUso.setText(viewModel.totalCartoesEmUso().toString());
		Long total = viewModel.totalCartoesLivres() + viewModel.totalCartoesEmUso();
		txtTotalCartoes.setText(total.toString());
		
	}

	@Override
	public void setFocus() {
		
		// Deferred so it runs after the workbench finishes activating the view; the card-number
		// field gets focus so a number can be typed at once, and the selected tab is reloaded on
		// every activation.
		Display.getDefault().asyncExec(() -> {
			if(txtBuscarCartao != null && !txtBuscarCartao.isDisposed())
				txtBuscarCartao.forceFocus();			
			// Runs even if the field is gone; setInputAndRefreshAll checks the tab folder itself.
			actionAtualizar.run();		
		});		
		
	}

	/**
	 * Accessors for the viewers and the tab folder; they return null until createPartControl has
	 * run.
	 */
	public TableViewer getTvTodosCartoes() {
		return tvTodosCartoes;
	}

	public TableViewer getTvCartoesLivres() {
		return tvCartoesLivres;
	}

	public TableViewer getTvCartoesEmUso() {
		return tvCartoesEmUso;
	}

	public TabFolder getTabFolder() {
		return tabFolderCartoes;
	}

	/**
	 * Copies the ticked elements of the in-use viewer into a new list; with nothing ticked the
	 * list is empty, never null.
	 */
	private List<CartaoConsumo> getCartoesSelecionados() {
		
		List<CartaoConsumo> cartoesSelect = Lists.newArrayList();
		for (Object cartao : tvCartoesEmUso.getCheckedElements()) {
			cartoesSelect.add((CartaoConsumo)cartao);
		}
		return cartoesSelect;
	}

	private void transferirVariosSelecionados() {
		
		// 1000 = NFC-e, 1001 = Auxiliar, 1002 = Cancelar
		int ret = MessageHelper.openQuestionCustom("Escolha a forma como deseja finalizar a conta gourmet", "NFC-e", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfc/pdvNfc16.png"), "Auxiliar", ResourceManager.getPluginImage("venda/auxiliarVenda16.png"), "Cancelar", null);
		// Choosing cancel returns before any account is touched.
		if(ret==1002)
			return;
		
		List<CartaoConsumo> cartoesSelecionados = getCartoesSelecionados();

		if(cartoesSelecionados == null || cartoesSelecionados.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "Nenhum cartão selecionado");
			return;
		}
		
		// A merge needs at least two ticked cards; a single card is rejected with a warning.
		if(cartoesSelecionados.size() < 2) {
			NotifierHelper.notifyWarn("Atenção!", "É preciso selecionar mais que um cartão para continuar");
			return;
		}
		
		// The first ticked card's account becomes the destination. E.g. ticked cards A (account
		// X), B (account Y) and C (account X): Y's products move into X, Y is marked TRANSFERIDA
		// and saved, and C is skipped because it shares X.
		ContaGourmet contaDestino = cartoesSelecionados.get(0).getContaGourmet();
		ContaGourmetViewModel viewModelConta = new ContaGourmetViewModel();
		viewModelConta.setContaGourmet(contaDestino);
		
		for (CartaoConsumo cartaoTemp : cartoesSelecionados) {
			// Skips cards without an account and any card whose account equals the destination, so
			// the destination never transfers into itself.
			if(cartaoTemp.getContaGourmet() != null && !cartaoTemp.getContaGourmet().equals(contaDestino)) {
				viewModelConta.transferirItens(viewModelConta.getContaGourmet(), cartaoTemp.getContaGourmet().getProdutos());
				cartaoTemp.getContaGourmet().setStatus(StatusContaGourmetEnum.TRANSFERIDA);
				viewModelConta.salvar(cartaoTemp.getContaGourmet());
			}
		}
		
		//caso seja confirmada a venda via nfc gera tal documento
		if(ret==1000)
			viewModelConta.openFaturamentoNfc();		
		
		//caso seja confirmada a venda via auxiliar de venda
		if(ret==1001)
			viewModelConta.openFaturamentoAuxiliarVenda();
	}
}
