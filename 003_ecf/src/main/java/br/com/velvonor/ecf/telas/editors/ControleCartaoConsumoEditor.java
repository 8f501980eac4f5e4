/*
 * Shows every consumption card as a clickable tile in a scrollable grid, colored by whether it is
 * in use, with a search by card number, a filter by client name and a section with totals. The
 * constructor builds the toolbar actions; createPartControl lays out the search fields, the
 * scrolled grid and the totals, and criarCompositeCartao fills the grid by throwing away and
 * recreating the inner composite. Every full refresh goes through actionAtualizar into
 * atualizarCartoes, which reloads all cards into cartoes and recomputes the totals from that list.
 * This refresh runs after a dialog confirms, when the shell width changes and each time the editor
 * takes focus. Clicking any part of a tile opens that card's account, and hovering shades the
 * whole tile darker.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.telas.dialogs.AdicionarVariasMesasCartoesDialog;
import br.com.velvonor.ecf.telas.dialogs.CartaoConsumoDialog;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ControleCartaoConsumoEditor extends EditorPart {

	/**
	 * Identificador do editor
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.ControleCartaoConsumo";
	/**
	 * One toolkit builds and adapts every form widget here, so the tiles share the form's look and
	 * border painting.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Instance view model used for the number lookup and the in-use count; opening an account goes
	 * through its static method instead.
	 */
	private CartaoConsumoViewModel viewModel = new CartaoConsumoViewModel();
	/**
	 * Set only by an unfiltered load in criarCompositeCartao, so a name filter never changes it
	 * and atualizarTotalizadores always counts the last full load.
	 */
	private List<CartaoConsumo> cartoes; // TODOS os cartoes da base
	/**
	 * Last shell width seen, compared in resizeScreen so that only a change of width, not of
	 * height, rebuilds the grid.
	 */
	private int widthShell = ScreenSizeHelper.getWidthOfShellSize(); // variavel
																		// para
																		// armazenar
																		// a
																		// largura
																		// do
																		// shell
	private Action actionAtualizar;
	/**
	 * Outer form; its body is a six-column grid and its toolbar holds the three actions.
	 */
	private Form formControleDeCartoes;
	private ScrolledComposite scrolledComposite;
	/**
	 * Current inner grid of tiles, disposed and replaced on every rebuild; scrolledComposite must
	 * always point at the live one.
	 */
	private Composite composite;
	private Text txtBuscarCartao;
	private Text txtTotalCartoesLivre;
	private Text txtTotalCartoesEmUso;
	private Text txtTotalCartoes;
	private Action actionCadastarCartao;
	private Label lblNomeCliente;
	private Text txtNomeCliente;
	private Button btnLimparCliente;
	private Action actionCadastarVariosCartoes;
	
	/**
	 * Default constructor do editor, deve ser reservado para criar as acoes
	 * das ToolsBars
	 */
	public ControleCartaoConsumoEditor() {
		// Actions exist before createPartControl runs, which adds them to the form toolbar.
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Refresh action; the dialogs, resizeScreen and setFocus all reuse it, so every reload
		// takes the same path.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run(){
				atualizarCartoes();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		actionCadastarCartao = new Action("Cadastrar Cartão de Consumo") {
			@Override
			public void run(){
				CartaoConsumoDialog dialog = new CartaoConsumoDialog();
				// open() blocks until the dialog closes; only OK reloads the grid, and cancel
				// leaves it as it is.
				if(dialog.open() == Dialog.OK) {
					actionAtualizar.run();
				}
			}
		};
		actionCadastarCartao.setImageDescriptor(ImageEnum.ICONE_CARTAO_CONSUMO.getImageDescriptor());
		
		actionCadastarVariosCartoes = new Action("Cadastrar Vários Cartões de Consumo") {
			@Override
			public void run(){
				// Same flow as the single-card dialog: the grid is reloaded only when the dialog
				// returns OK.
				AdicionarVariasMesasCartoesDialog dialog = new AdicionarVariasMesasCartoesDialog(true);
				if(dialog.open() == Dialog.OK) {
					actionAtualizar.run();
				}
			}
		};
		actionCadastarVariosCartoes.setImageDescriptor(ResourceManager.getPluginImageDescriptor("cadastrarVarios/engrenagem16.png"));
	}

	/**
	 * Create contents of the editor part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		// Every resize reaches resizeScreen, which decides by width alone whether the grid must be
		// rebuilt.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resizeScreen();
			}
		});
		formControleDeCartoes = formToolkit.createForm(parent);
		// The title and image are set only when the workbench preference HIDE_TITLE_FORMS is
		// false.
		if(!PlatformUI.getPreferenceStore().getBoolean("HIDE_TITLE_FORMS")){
			formControleDeCartoes.setImage(ResourceManager.getPluginImage("cartaoConsumo/cartaoConsumo32.png"));
			formControleDeCartoes.setText("Controle de cartões de consumo");
		}
		formToolkit.paintBordersFor(formControleDeCartoes);
		// Six columns fit the search row: label, number field, label, name field, clear button and
		// a filler.
		formControleDeCartoes.getBody().setLayout(new GridLayout(6, false));
		
		Label lblBuscarCartao = new Label(formControleDeCartoes.getBody(), SWT.NONE);
		lblBuscarCartao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscarCartao, true, true);
		lblBuscarCartao.setText("Buscar cartão");
		
		txtBuscarCartao = new Text(formControleDeCartoes.getBody(), SWT.BORDER);
		GridData gdTxtBuscarCartao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtBuscarCartao.widthHint = 157;
		txtBuscarCartao.setLayoutData(gdTxtBuscarCartao);
		txtBuscarCartao.setMessage("Número do cartão + Enter(↵)");
		txtBuscarCartao.setToolTipText("Informe o número do cartão + Enter(↵) para abrir a conta do cliente");
		txtBuscarCartao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Fires on key release of Enter or Tab and only when the field has text; other
				// keys just keep typing.
				if((e.character == SWT.CR || e.character == SWT.TAB) && txtBuscarCartao.getText() != null && !txtBuscarCartao.getText().isEmpty()) {
					CartaoConsumo cartao = viewModel.findByNumero(txtBuscarCartao.getText());
					
					if(cartao == null) {
						// On a miss the typed number stays in the field so it can be corrected;
						// the message repeats it, for example "[12]".
						NotifierHelper.notifyErro("Ocorreu um erro", new StringBuilder("Nenhum cartão encontrado com o código [").append(txtBuscarCartao.getText()).append("]").toString());
					} else {
						// On a hit the account opens and the field is cleared for the next scan.
						CartaoConsumoViewModel.abrirContaCartao(cartao);
						txtBuscarCartao.setText("");
					}
				}
			}
		});
		formToolkit.adapt(txtBuscarCartao, true, true);
		
		lblNomeCliente = new Label(formControleDeCartoes.getBody(), SWT.NONE);
		formToolkit.adapt(lblNomeCliente, true, true);
		lblNomeCliente.setText("Consulta por nome");
		
		txtNomeCliente = new Text(formControleDeCartoes.getBody(), SWT.BORDER);
		GridData gdTxtNomeCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		txtNomeCliente.setMessage("Nome do cliente + Enter(↵)");
		txtNomeCliente.setToolTipText("Informe o nome do cliente + Enter(↵) para visualizar os cartões de cliente");
		txtNomeCliente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				
				// Only Enter or Tab act; every other key returns at once, so typing does not query
				// the service.
				if((e.character != SWT.CR && e.character != SWT.TAB)) {
					return;
				}
				
				if(txtNomeCliente != null && !txtNomeCliente.getText().isEmpty()) {
					// Filtering queries the service directly, not the view model, and leaves
					// cartoes untouched.
					final List<CartaoConsumo> mesasFiltro = new CartaoConsumoService().findFiltro(txtNomeCliente.getText());		
					
					if(mesasFiltro != null && !mesasFiltro.isEmpty()) {
						// The grid shows only the matches, and the totals section still counts all
						// cards.
						criarCompositeCartao(mesasFiltro);
					} else {
						// With no match the current grid stays on screen and only the field is
						// cleared.
						NotifierHelper.notifyInfo("Atenção", "Não foi encontrado nenhuma mesa com o cliente informado!");
						txtNomeCliente.setText("");
					}
				} else {
					// Enter on an empty field resets the grid to all cards.
					criarCompositeCartao(null);
					txtNomeCliente.setText("");
				}				
			}
		});
		gdTxtNomeCliente.widthHint = 213;
		txtNomeCliente.setLayoutData(gdTxtNomeCliente);
		formToolkit.adapt(txtNomeCliente, true, true);
		
		btnLimparCliente = new Button(formControleDeCartoes.getBody(), SWT.NONE);
		formToolkit.adapt(btnLimparCliente, true, true);
		// Filler that takes the sixth cell of the search row, so the scrolled grid starts on a row
		// of its own.
		@SuppressWarnings("unused")
		Label label = new Label(formControleDeCartoes.getBody(), SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtNomeCliente.setText("");
				// Rebuilds with every card from the service; the totals are left as the last
				// atualizarCartoes set them.
				criarCompositeCartao(null);
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		scrolledComposite = new ScrolledComposite(formControleDeCartoes.getBody(), SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Spans all six columns and takes the spare space, so the grid grows with the editor.
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(scrolledComposite);
		formToolkit.paintBordersFor(scrolledComposite);
		// Expanding both ways plus the minimum size below makes scrollbars appear only when the
		// tiles need more room than the view gives.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		// First fill of the grid; it also stores the full list in cartoes.
		criarCompositeCartao(null);
		
		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		//Velocidade do Scroll
        ScrollBar vBar = scrolledComposite.getVerticalBar();
        // Scroll steps of 15 pixels per click and per page.
        vBar.setPageIncrement(15);
        vBar.setIncrement(15);
		
		// TWISTIE lets the totals section be collapsed; it starts expanded.
		Section sctnTotalizadorDeCartoes = formToolkit.createSection(formControleDeCartoes.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnTotalizadorDeCartoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1));
		formToolkit.paintBordersFor(sctnTotalizadorDeCartoes);
		sctnTotalizadorDeCartoes.setText("Totalizador de cartões");
		sctnTotalizadorDeCartoes.setExpanded(true);
		
		Composite compositeTotalizadorCartoes = formToolkit.createComposite(sctnTotalizadorDeCartoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadorCartoes);
		sctnTotalizadorDeCartoes.setClient(compositeTotalizadorCartoes);
		compositeTotalizadorCartoes.setLayout(new GridLayout(6, false));
		
		Label lblTotalCartoesLivre = new Label(compositeTotalizadorCartoes, SWT.NONE);
		lblTotalCartoesLivre.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalCartoesLivre, true, true);
		lblTotalCartoesLivre.setText("Cartões livres:");
		
		txtTotalCartoesLivre = new Text(compositeTotalizadorCartoes, SWT.BORDER);
		txtTotalCartoesLivre.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdTxtTotalCartoesLivre = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalCartoesLivre.widthHint = 80;
		txtTotalCartoesLivre.setLayoutData(gdTxtTotalCartoesLivre);
		// Totals are read-only output, written only by atualizarTotalizadores.
		txtTotalCartoesLivre.setEnabled(false);
		formToolkit.adapt(txtTotalCartoesLivre, true, true);
		
		Label lblTotalCartoesEmUso = new Label(compositeTotalizadorCartoes, SWT.NONE);
		lblTotalCartoesEmUso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalCartoesEmUso, true, true);
		lblTotalCartoesEmUso.setText("Cartões em uso:");
		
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
		lblTotalCartoes.setText("Total de cartões:");
		
		txtTotalCartoes = new Text(compositeTotalizadorCartoes, SWT.BORDER);
		txtTotalCartoes.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		// Only this last field grabs extra width, so the six totals cells stay packed to the left.
		GridData gdTxtTotalCartoes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtTotalCartoes.widthHint = 80;
		txtTotalCartoes.setLayoutData(gdTxtTotalCartoes);
		txtTotalCartoes.setEnabled(false);
		formToolkit.adapt(txtTotalCartoes, true, true);
		
		/*
		 * Colocando as ToolsBars
		 */
		formControleDeCartoes.getToolBarManager().add(actionCadastarVariosCartoes);
		// Items appear in the order they are added; update(true) is needed so items added after
		// the form was created are shown.
		formControleDeCartoes.getToolBarManager().add(actionCadastarCartao);
		formControleDeCartoes.getToolBarManager().add(actionAtualizar);
		formControleDeCartoes.getToolBarManager().update(true);
	}

	/**
	 * Cria o composite com os cartoes; sem filtro, carrega todos os cartoes da base
	 * 
	 * @param cartaoFiltro
	 */
	private void criarCompositeCartao(List<CartaoConsumo> cartaoFiltro) {
		// The isDisposed check lets atualizarCartoes dispose the grid first without a second
		// dispose here.
		if(composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
		composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// Columns come from the shell width, so each rebuild follows the current size of the
		// window.
		composite.setLayout(new GridLayout(getQuantidadeColunas(), true));
		
		if(cartaoFiltro == null) {
			// The null path is the only one that reloads from the service and replaces the list
			// the totals use.
			cartoes = new CartaoConsumoService().findAll();
			
			for (CartaoConsumo cartao : cartoes) {
				criarControleCartao(cartao);
			}
		} else {
			for (CartaoConsumo cartao : cartaoFiltro) {
				criarControleCartao(cartao);
			}
		}
		
		// The new composite must become the scrolled content and its size must be measured again,
		// or the view keeps the disposed one or the old scroll range.
		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		//Velocidade do Scroll
        ScrollBar vBar = scrolledComposite.getVerticalBar();
        vBar.setPageIncrement(15);
        vBar.setIncrement(15);
	}
	
	/**
	 * Cria o controle visual de um cartao
	 * 
	 * @param cartao
	 */
	private void criarControleCartao(final CartaoConsumo cartao) {		
		// Each tile is a child of the current grid, so disposing that grid also disposes all its
		// tiles.
		final Composite compositeControleCartao = new Composite(composite, SWT.BORDER);
		formToolkit.adapt(compositeControleCartao);
		formToolkit.paintBordersFor(compositeControleCartao);
		compositeControleCartao.setLayout(new GridLayout(3, false));
		compositeControleCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Background follows the in-use flag; child widgets copy it so the tile looks like one
		// solid block.
		compositeControleCartao.setBackground(getBackground(cartao));
		compositeControleCartao.setTouchEnabled(true);
		// Plain controls use mouseUp and hyperlinks use linkActivated, so a click anywhere on the
		// tile opens the same account.
		compositeControleCartao.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				CartaoConsumoViewModel.abrirContaCartao(cartao);
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});
		
		ImageHyperlink linkCartao = formToolkit.createImageHyperlink(compositeControleCartao, SWT.NONE);
		linkCartao.setBackground(compositeControleCartao.getBackground());
		linkCartao.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		linkCartao.setText(new StringBuilder("Cartão ").append(cartao.getNumero()).toString());
		// The card name spans two of the tile's three columns and the card image takes the third,
		// filling the first row.
		linkCartao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		linkCartao.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				CartaoConsumoViewModel.abrirContaCartao(cartao);
			}
		});
		formToolkit.paintBordersFor(linkCartao);
		linkCartao.setUnderlined(false);
		
		/*
		 * Imagem do cartao
		 */
		ImageHyperlink linkImagemCartao = formToolkit.createImageHyperlink(compositeControleCartao, SWT.NONE);
		linkImagemCartao.setBackground(compositeControleCartao.getBackground());
		linkImagemCartao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		linkImagemCartao.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				CartaoConsumoViewModel.abrirContaCartao(cartao);
			}
		});
		linkImagemCartao.setImage(ImageEnum.ICONE_CARTAO_CONSUMO.getImage());
		formToolkit.paintBordersFor(linkImagemCartao);
		linkImagemCartao.setUnderlined(false);
		
		/*
		 * Imagem do status do cartao
		 */
		ImageHyperlink linkImagemStatus = formToolkit.createImageHyperlink(compositeControleCartao, SWT.NONE);
		linkImagemStatus.setBackground(compositeControleCartao.getBackground());
		linkImagemStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		linkImagemStatus.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				CartaoConsumoViewModel.abrirContaCartao(cartao);
			}
		});
		// The status image and text come from the card itself, so their values depend only on
		// CartaoConsumo.
		linkImagemStatus.setImage(cartao.getImagemStatusCartao());
		formToolkit.paintBordersFor(linkImagemStatus);
		linkImagemStatus.setUnderlined(false);
		
		/*
		 * Status do cartão
		 */
		Label lblStatus = new Label(compositeControleCartao, SWT.NONE);
		lblStatus.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD | SWT.ITALIC));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText(cartao.getStatusCartao());
		lblStatus.setBackground(compositeControleCartao.getBackground());
		lblStatus.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				CartaoConsumoViewModel.abrirContaCartao(cartao);
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});
		
		// Filler completing the second row of three cells (status image, status text, filler).
		@SuppressWarnings("unused")
		Label label = new Label(compositeControleCartao, SWT.NONE);
		
		//Aplica o efeito do mouse no novo composite
		criarEfeitoMouse(compositeControleCartao, cartao);
		
	}
	
	/**
	 * Cria o efeito do mouse no container passado, será colocado também para todos os controles existentens no container
	 * 
	 * @param composite
	 * @param cartao
	 */
	private void criarEfeitoMouse(final Composite composite, final CartaoConsumo cartao){		
		// Hover is tracked on the tile and on each child, because moving the pointer onto a child
		// sends an exit event to the tile.
		composite.addMouseTrackListener(new MouseTrackListener() {
			
			@Override
			public void mouseHover(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				// Exit restores the plain color on the tile and all its children, undoing the
				// darker shade set on enter.
				composite.setBackground(getBackground(cartao));
				for(Control subControl : composite.getChildren()) {
					subControl.setBackground(getBackground(cartao));
				}
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				composite.setBackground(getBackgroundWhitFocus(cartao));
				for(Control subControl : composite.getChildren()) {
					subControl.setBackground(getBackgroundWhitFocus(cartao));
				}
			}
		});
		
		/*
		 * Colocando em todos os controles que estao dentro do composite
		 */
		for(Control control : composite.getChildren()) {
			// The same enter and exit logic on each child keeps the whole tile shaded while the
			// pointer moves between its parts.
			control.addMouseTrackListener(new MouseTrackListener() {
				@Override
				public void mouseHover(MouseEvent e) {
					
				}
				
				@Override
				public void mouseExit(MouseEvent e) {
					composite.setBackground(getBackground(cartao));
					for(Control subControl : composite.getChildren()) {
						subControl.setBackground(getBackground(cartao));
					}
				}
				
				@Override
				public void mouseEnter(MouseEvent e) {
					composite.setBackground(getBackgroundWhitFocus(cartao));
					for(Control subControl : composite.getChildren()) {
						subControl.setBackground(getBackgroundWhitFocus(cartao));
					}
				}
			});
		}
	}
	
	/**
	 * Allows roughly 150 pixels per tile: a 1366 pixel shell gives 1366 / 150 = 9.1, and intValue
	 * drops the fraction to 9 columns.
	 */
	private static int getQuantidadeColunas(){
		BigDecimal quantidadeColunas = MoneyHelper.dividir(new BigDecimal(ScreenSizeHelper.getWidthOfShellSize()), new BigDecimal(150));
		return quantidadeColunas.intValue();
	}
	
	/**
	 * Retorna uma cor de background baseada no status do cartao
	 * 
	 * @param cartao
	 * @return
	 */
	private static Color getBackground(CartaoConsumo cartao){
		// In-use cards get a light red and free cards a light green.
		if(cartao.getEmUso()) {
			return SWTResourceManager.getColor(255, 219, 219);
		} else {
			return SWTResourceManager.getColor(219, 255, 229);
		}
	}
	
	/*
	 * Retorna uma cor de background com foco, baseada no status do cartao
	 */
	private static Color getBackgroundWhitFocus(CartaoConsumo cartao){
		// Hover shades: a stronger red for in-use cards and a stronger green for free ones,
		// matching getBackground.
		if(cartao.getEmUso()) {
			return SWTResourceManager.getColor(255, 190, 190);
		} else {
			return SWTResourceManager.getColor(180, 255, 200);
		}
	}
	
	private void atualizarTotalizadores() {
		// Totals come from the last full load, for example 20 cards with 7 in use gives 13 free, 7
		// in use and 20 in total.
		Long cartoesTotal = (long)cartoes.size();
		// The in-use count is asked from the view model and not counted from cartoes, so it is
		// read again for the in-use field below.
		Long cartoesLivres = cartoes.size() - viewModel.totalCartoesEmUso();
		
		txtTotalCartoesLivre.setText(cartoesLivres.toString());
		txtTotalCartoesEmUso.setText(viewModel.totalCartoesEmUso().toString());
		txtTotalCartoes.setText(cartoesTotal.toString());
	}
	
	/**
	 * Funcao que tratara o resize da janela
	**/
	private void resizeScreen(){
		// Only a width change triggers a reload; for example going from 1366 to 1024 pixels
		// rebuilds the grid with 6 columns instead of 9.
		if(widthShell != ScreenSizeHelper.getWidthOfShellSize()){
			widthShell = ScreenSizeHelper.getWidthOfShellSize();
			actionAtualizar.run();
		}
	}

	@Override
	public void setFocus() {
		// Each time the editor takes focus it also reloads every card and the totals, not just the
		// focus field.
		txtBuscarCartao.setFocus();
		actionAtualizar.run();
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Stores the site and input as-is; no check is made on the input type.
		setSite(site);
		setInput(input);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		
	}

	@Override
	public void doSaveAs() {
		
	}

	@Override
	public boolean isDirty() {
		// The editor has nothing to save, so the workbench never marks it dirty or asks to save
		// it.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public void atualizarCartoes() {
		// syncExec runs the rebuild on the UI thread and waits for it, so the method can be called
		// from any thread.
		Display.getDefault().syncExec(() -> {
			if(composite != null) {
				composite.dispose();
			}
			
			criarCompositeCartao(null);
			// After the rebuild both the grid and the form are laid out again so the new tiles and
			// scroll area get their sizes.
			composite.layout(true, true);
			formControleDeCartoes.layout(true, true);
			
			// Must follow criarCompositeCartao(null), which has just refreshed cartoes.
			atualizarTotalizadores();
			// The grid now shows all cards, so any name filter text is cleared to match.
			txtNomeCliente.setText("");
		});
	}
}
