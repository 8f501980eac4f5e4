/*
 * Shows ContaGourmet records in an Eclipse view with a date-range filter, a free-text filter and
 * six tabs, each holding a table of records. Pressing Buscar, running the Atualizar toolbar
 * action, giving a table focus or focusing the view all lead to setInputAndRefreshAll. That method
 * reads both date pickers and asks ContaGourmetViewModel for the records in that range, limited to
 * the status tied to the selected tab, and loads them into that tab's table only. All six tables
 * are built by criarTabela with the same columns and share one ControleMesaFilter. Double-clicking
 * a row opens it through OpenContaGourmetCommand, and the Adicionar action runs the same command
 * without a record.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenContaGourmetCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.telas.filtros.ControleMesaFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ContaGourmetView extends ViewPart {

  /**
   * Identifier of the view; it equals the class's fully qualified name.
   */
  public static final String ID = "br.com.velvonor.ecf.telas.views.ContaGourmetView";

  /**
   * Created on the default display when the view object is built, so it exists before
   * createPartControl and adapts every widget made there.
   */
  private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  /**
   * Status icons, loaded once when the class loads and shared by every instance; getImagemStatus
   * picks among these five.
   */
  private static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
  private static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
  private static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
  private static final Image ICONE_BOLA_ROXA = ImageEnum.ICONE_BOLA_ROXA.getImage();
  private static final Image ICONE_BOLA_LARANJA = ImageEnum.ICONE_BOLA_LARANJA.getImage();
  /**
   * Source of every table's rows; it is queried again on each reload through buscarPeriodo.
   */
  private ContaGourmetViewModel viewModel = new ContaGourmetViewModel();
  /**
   * One filter instance is added to all six viewers in criarTabela, so a new search text affects
   * every table the next time that table is refreshed.
   */
  private ControleMesaFilter filtro = new ControleMesaFilter();
  private DateChooserComboAdapter dtInicial;
  private DateChooserComboAdapter dtFinal;
  /**
   * Copies of the picker values taken by setarData at the start of each search. If either is null,
   * buscarPeriodo warns the user and returns an empty list.
   */
  private Date dataInicial;
  private Date dataFinal;
  private Action actionAdicionar;
  private Action actionAtualizar;
  private Text txtFiltro;
  private TabFolder tabFolderContas;
  private TableViewer tvContasTodas;
  private TableViewer tvContasAbertas;
  private TableViewer tvContasFinalizadas;
  private TableViewer tvContasCanceladas;
  private TableViewer tvContasTransferidas;
  private TableViewer tvAguardandoPgto;

  /**
   * The actions must exist before createPartControl adds them to the toolbar. Their run bodies use
   * widgets that exist only after createPartControl has run.
   */
  public ContaGourmetView() {
    createActions();
  }

  /**
   * Create contents of the view part.
   */
  @Override
  public void createPartControl(final Composite parent) {
    parent.setLayout(new FillLayout(SWT.HORIZONTAL));

    final Form formControleDeMesas = formToolkit.createForm(parent);
    formControleDeMesas.setImage(ImageCache.getImage("contaGourmet/contaMesa32.png"));
    formToolkit.paintBordersFor(formControleDeMesas);
    formControleDeMesas.setText("Controle de comandas");
    formControleDeMesas.getBody().setLayout(new GridLayout(1, false));

    // TWISTIE lets the user collapse the filter area, which starts expanded.
    final Section sctnFiltros = formToolkit.createSection(formControleDeMesas.getBody(), ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
    sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    formToolkit.paintBordersFor(sctnFiltros);
    sctnFiltros.setText("Filtros");
    sctnFiltros.setExpanded(true);

    final Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
    formToolkit.paintBordersFor(compositeFiltros);
    sctnFiltros.setClient(compositeFiltros);
    // Five columns. The first row holds Período, start date, até, end date and Buscar. The next
    // row holds the Buscar label and the filter text, which spans the remaining four columns.
    compositeFiltros.setLayout(new GridLayout(5, false));

    final Label lblPerodo = new Label(compositeFiltros, SWT.NONE);
    formToolkit.adapt(lblPerodo, true, true);
    lblPerodo.setText("Período");

    // Both pickers start at the moment the view is built, so the first search uses that instant
    // for both ends of the range.
    dtInicial = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, new Date());
    final GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdDtInicial.widthHint = 90;
    dtInicial.setLayoutData(gdDtInicial);
    formToolkit.adapt(dtInicial);
    formToolkit.paintBordersFor(dtInicial);

    final Label lblAte = new Label(compositeFiltros, SWT.NONE);
    lblAte.setText("até");
    formToolkit.adapt(lblAte, true, true);

    dtFinal = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, new Date());
    final GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdDtFinal.widthHint = 90;
    dtFinal.setLayoutData(gdDtFinal);
    formToolkit.adapt(dtFinal);
    formToolkit.paintBordersFor(dtFinal);

    final Button btnBuscar = new Button(compositeFiltros, SWT.NONE);
    btnBuscar.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(final SelectionEvent e) {
        // Reloads only the tab that is selected at the time of the click.
        setInputAndRefreshAll();
      }
    });
    btnBuscar.setText("Buscar");
    btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
    formToolkit.adapt(btnBuscar, true, true);

    final Label lblBuscar = new Label(compositeFiltros, SWT.NONE);
    formToolkit.adapt(lblBuscar, true, true);
    lblBuscar.setText("Buscar");

    // SEARCH with both icon styles asks the platform for a search field with a search and a clear
    // icon, where the platform supports them.
    txtFiltro = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
    final GridData gdTxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
    gdTxtFiltro.widthHint = 350;
    txtFiltro.setLayoutData(gdTxtFiltro);
    // Reapplies the filter on every key release, so the table narrows as the user types.
    txtFiltro.addKeyListener(new KeyAdapter() {

      @Override
      public void keyReleased(final KeyEvent e) {
        atualizarSearchText();
      }
    });
    txtFiltro.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {
        // Only a default selection carrying the cancel detail is handled here; pressing Enter
        // leaves the filter as the last key release set it.
        if (e.detail == SWT.CANCEL) {
          atualizarSearchText();
        }
      }
    });
    txtFiltro.setMessage("Filtro...");
    formToolkit.adapt(txtFiltro, true, true);

    // Tab order matters: setInputAndRefreshAll maps indexes 0 to 5 to Todas, Abertas, Aguardando
    // Pagamento, Finalizadas, Canceladas and Transferidas. Moving or inserting a tab means
    // changing those indexes.
    tabFolderContas = new TabFolder(formControleDeMesas.getBody(), SWT.NONE);
    tabFolderContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
    formToolkit.adapt(tabFolderContas);
    formToolkit.paintBordersFor(tabFolderContas);

    final TabItem tbtmTodas = new TabItem(tabFolderContas, SWT.NONE);
    tbtmTodas.setText(" Todas | F5");
    tbtmTodas.setImage(ImageEnum.ICONE_CONTA_GOURMET.getImage());
    tbtmTodas.setToolTipText("Clique sobre a aba ou pressione F5 para ver todos as contas");

    final Composite compositeTodas = new Composite(tabFolderContas, SWT.NONE);
    tbtmTodas.setControl(compositeTodas);
    formToolkit.paintBordersFor(compositeTodas);
    compositeTodas.setLayout(new GridLayout(1, false));

    tvContasTodas = new TableViewer(compositeTodas, SWT.FULL_SELECTION | SWT.BORDER);
    criarTabela(tvContasTodas);

    final TabItem tbtmAbertas = new TabItem(tabFolderContas, SWT.NONE);
    tbtmAbertas.setText(" Abertas | F6");
    tbtmAbertas.setImage(ImageCache.getImage("funcoes/up-gnome16.png"));
    tbtmAbertas.setToolTipText("Clique sobre a aba ou pressione F6 para ver todas as contas que estão abertas");

    final Composite compositeAbertas = new Composite(tabFolderContas, SWT.NONE);
    tbtmAbertas.setControl(compositeAbertas);
    formToolkit.paintBordersFor(compositeAbertas);
    compositeAbertas.setLayout(new GridLayout(1, false));

    tvContasAbertas = new TableViewer(compositeAbertas, SWT.FULL_SELECTION | SWT.BORDER);
    criarTabela(tvContasAbertas);

    final TabItem tbtmAguardandoPgto = new TabItem(tabFolderContas, SWT.NONE);
    tbtmAguardandoPgto.setText("Aguardando Pagamento | F7");
    tbtmAguardandoPgto.setImage(ImageCache.getImage("caixa/estorno16.png"));
    tbtmAguardandoPgto.setToolTipText("Clique sobre a aba ou pressione F10 para ver todas as contas aguardando pagamento");

    final Composite compositeAguardandoPgto = new Composite(tabFolderContas, SWT.NONE);
    tbtmAguardandoPgto.setControl(compositeAguardandoPgto);
    formToolkit.paintBordersFor(compositeAguardandoPgto);
    compositeAguardandoPgto.setLayout(new GridLayout(1, false));

    tvAguardandoPgto = new TableViewer(compositeAguardandoPgto, SWT.FULL_SELECTION | SWT.BORDER);
    criarTabela(tvAguardandoPgto);

    final TabItem tbtmFinalizadas = new TabItem(tabFolderContas, SWT.NONE);
    tbtmFinalizadas.setText(" Finalizadas | F8");
    tbtmFinalizadas.setImage(ImageCache.getImage("funcoes/check32.png"));
    tbtmFinalizadas.setToolTipText("Clique sobre a aba ou pressione F7 para ver todas as contas finalizadas");

    final Composite compositeFinalizadas = new Composite(tabFolderContas, SWT.NONE);
    tbtmFinalizadas.setControl(compositeFinalizadas);
    formToolkit.paintBordersFor(compositeFinalizadas);
    compositeFinalizadas.setLayout(new GridLayout(1, false));

    tvContasFinalizadas = new TableViewer(compositeFinalizadas, SWT.FULL_SELECTION | SWT.BORDER);
    criarTabela(tvContasFinalizadas);

    final TabItem tbtmCanceladas = new TabItem(tabFolderContas, SWT.NONE);
    tbtmCanceladas.setText(" Canceladas | F9");
    tbtmCanceladas.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
    tbtmCanceladas.setToolTipText("Clique sobre a aba ou pressione F8 para ver todas as contas canceladas");

    final Composite compositeCanceladas = new Composite(tabFolderContas, SWT.NONE);
    tbtmCanceladas.setControl(compositeCanceladas);
    formToolkit.paintBordersFor(compositeCanceladas);
    compositeCanceladas.setLayout(new GridLayout(1, false));

    tvContasCanceladas = new TableViewer(compositeCanceladas, SWT.FULL_SELECTION | SWT.BORDER);

    criarTabela(tvContasCanceladas);

    final TabItem tbtmTransferidas = new TabItem(tabFolderContas, SWT.NONE);
    tbtmTransferidas.setText(" Transferidas | F10");
    tbtmTransferidas.setImage(ImageCache.getImage("estoque/exchange16.png"));
    tbtmTransferidas.setToolTipText("Clique sobre a aba ou pressione F9 para ver todas as contas transferidas");

    final Composite compositeTransferidas = new Composite(tabFolderContas, SWT.NONE);
    tbtmTransferidas.setControl(compositeTransferidas);
    formToolkit.paintBordersFor(compositeTransferidas);
    compositeTransferidas.setLayout(new GridLayout(1, false));

    tvContasTransferidas = new TableViewer(compositeTransferidas, SWT.FULL_SELECTION | SWT.BORDER);

    criarTabela(tvContasTransferidas);

    // Both actions were built in the constructor; update(true) makes the toolbar show them now
    // that the form exists.
    formControleDeMesas.getToolBarManager().add(actionAdicionar);
    formControleDeMesas.getToolBarManager().add(actionAtualizar);
    formControleDeMesas.getToolBarManager().update(true);

  }

  /**
   * Gives a viewer its content provider, the shared filter, double-click and focus listeners, and
   * ten columns. The input is set later by setInputAndRefreshAll.
   */
  private void criarTabela(final TableViewer tableViewer) {
    // The input must be a list or array. Each element becomes one row and is cast to ContaGourmet
    // by every label provider below.
    tableViewer.setContentProvider(ArrayContentProvider.getInstance());
    tableViewer.addFilter(filtro);
    final Table tableContasMesas = tableViewer.getTable();
    tableContasMesas.setLinesVisible(true);
    tableContasMesas.setHeaderVisible(true);
    tableContasMesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    formToolkit.paintBordersFor(tableContasMesas);

    tableContasMesas.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDoubleClick(final MouseEvent e) {
        // Only the first selected element is opened; with nothing selected, the double click is
        // ignored.
        final IStructuredSelection selecao = (IStructuredSelection) tableViewer.getSelection();
        if (selecao.isEmpty()) {
          return;
        }
        try {
          new OpenContaGourmetCommand((ContaGourmet) selecao.getFirstElement()).execute(null);
        } catch (final ExecutionException ex) {
          Logger.getLogger(ContaGourmetView.class).error("Ocorreu um erro ao abrir o editor. ", ex);
          MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edição", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
        }
      }
    });

    // Each time a table gains focus, the selected tab is reloaded from the view model, so clicking
    // into a table runs a new query.
    tableContasMesas.addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(final FocusEvent e) {
        setInputAndRefreshAll();
      }
    });

    final TableViewerColumn tvcContadorLinha = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcContadorLinha.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public void update(final ViewerCell cell) {
        // Shows the row's current position plus one, so the first visible row reads 1. The number
        // follows sorting and filtering, not the record id.
        cell.setText(tableContasMesas.indexOf((TableItem) cell.getItem()) + 1 + "");
      }

    });
    final TableColumn tblclmnContadorLinha = tvcContadorLinha.getColumn();
    tblclmnContadorLinha.setWidth(40);
    tblclmnContadorLinha.setText("Nº");

    final TableViewerColumn tvcSituacao = new TableViewerColumn(tableViewer, SWT.NONE);
    // Makes the Situação header sort by the status description text.
    new TableViewerColumnSorter(tvcSituacao) {

      @Override
      protected Object getValue(final Object o) {
        return ((ContaGourmet) o).getStatus().getDescricao();
      }
    };

    tvcSituacao.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        return conta.getStatus().getDescricao();
      }

      @Override
      public Image getImage(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        // The icon comes from getImagemStatus, while the text colour comes from the status itself.
        return getImagemStatus(conta);
      }

      @Override
      public Color getForeground(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        return conta.getStatus().getCor();
      }
    });
    final TableColumn tblclmnSituacao = tvcSituacao.getColumn();
    tblclmnSituacao.setImage(ImageCache.getImage("funcoes/aboutFlag16.png"));
    tblclmnSituacao.setWidth(130);
    tblclmnSituacao.setText("Situação");

    final TableViewerColumn tvcNumeroConta = new TableViewerColumn(tableViewer, SWT.NONE);
    // The sort value is the id converted to text, the same string the column displays.
    new TableViewerColumnSorter(tvcNumeroConta) {

      @Override
      protected Object getValue(final Object o) {
        return ((ContaGourmet) o).getId().toString();
      }
    };
    tvcNumeroConta.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        return ((ContaGourmet) element).getId().toString();
      }
    });
    final TableColumn tblclmnNumero = tvcNumeroConta.getColumn();
    tblclmnNumero.setWidth(70);
    tblclmnNumero.setText("Número");

    final TableViewerColumn tvcData = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcData.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        // Uses the default locale's date-time style each time a cell is drawn.
        return DateFormat.getDateTimeInstance().format(conta.getData());
      }

    });
    final TableColumn tblclmnData = tvcData.getColumn();
    tblclmnData.setWidth(120);
    tblclmnData.setText("Data/Hora abertura");

    final TableViewerColumn tvcValor = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcValor.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        // The currency symbol and separators follow the default locale.
        return NumberFormat.getCurrencyInstance().format(conta.getValorTotal());
      }
    });

    final TableColumn tblclmnValor = tvcValor.getColumn();
    tblclmnValor.setWidth(100);
    tblclmnValor.setText("Valor");

    final TableViewerColumn tvcCartao = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcCartao.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        // Records without a consumption card leave the cell blank.
        if (conta.getCartaoConsumo() != null) {
          return conta.getCartaoConsumo().getNumero();
        }
        return "";
      }
    });
    final TableColumn tblclmnCartao = tvcCartao.getColumn();
    tblclmnCartao.setImage(ImageEnum.ICONE_CARTAO_CONSUMO.getImage());
    tblclmnCartao.setWidth(80);
    tblclmnCartao.setText("Cartão");

    final TableViewerColumn tvcMesa = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcMesa.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        // Example: table number 5 described as Janela shows "5 - Janela", and with location
        // Varanda it shows "5 - Janela, Varanda". Without a table, the cell is blank.
        if (conta.getMesa() != null) {
          if (conta.getMesa().getLocalizacao() != null) {
            return conta.getMesa().getNumero() + " - " + conta.getMesa().getDescricao() + ", " + conta.getMesa().getLocalizacao();
          }
          return conta.getMesa().getNumero() + " - " + conta.getMesa().getDescricao();
        }
        return "";
      }
    });
    final TableColumn tblclmnMesa = tvcMesa.getColumn();
    tblclmnMesa.setImage(ImageEnum.ICONE_TALHERES.getImage());
    tblclmnMesa.setWidth(200);
    tblclmnMesa.setText("Mesa");

    final TableViewerColumn tvcHoraFechamento = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcHoraFechamento.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        // Blank until the record has a closing date.
        if (conta.getDataFechamento() != null) {
          return DateFormat.getDateTimeInstance().format(conta.getDataFechamento());
        }
        return "";
      }
    });
    final TableColumn tblclmnHoraFechamento = tvcHoraFechamento.getColumn();
    tblclmnHoraFechamento.setWidth(138);
    tblclmnHoraFechamento.setText("Data/Hora fechamento");

    final TableViewerColumn tvcVendedor = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcVendedor.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        final ContaGourmet conta = (ContaGourmet) element;
        return (conta.getGarcom() != null) ? conta.getGarcom().getNome() : "";
      }
    });

    final TableColumn tblclmnVendedor = tvcVendedor.getColumn();
    tblclmnVendedor.setImage(ImageCache.getImage("funcionario/funcionario16.png"));
    tblclmnVendedor.setWidth(121);
    tblclmnVendedor.setText("Garçom");

    final TableViewerColumn tvcCliente = new TableViewerColumn(tableViewer, SWT.NONE);
    tvcCliente.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(final Object element) {
        // Prefers the linked customer's code and description, then the typed name if it is not
        // empty, then blank.
        final ContaGourmet conta = (ContaGourmet) element;
        if (conta.getCliente() != null) {
          return conta.getCliente().getCodigoDescricao();
        }
        if (StringUtils.isNotEmpty(conta.getNome())) {
          return conta.getNome();
        }
        return "";
      }
    });
    final TableColumn tblclmnCliente = tvcCliente.getColumn();
    tblclmnCliente.setImage(ImageCache.getImage("fornecedor/fornecedor16.png"));
    tblclmnCliente.setWidth(100);
    tblclmnCliente.setText("Cliente");
  }

  /**
   * Loads the selected tab's viewer with a fresh query; the other tabs keep their last input until
   * they are selected and reloaded. Each call re-reads both date pickers through buscarPeriodo.
   */
  private void setInputAndRefreshAll() {
    // setFocus posts a reload with asyncExec, which may run after the view has closed. This check
    // stops that run from touching disposed widgets.
    if (tabFolderContas.isDisposed()) {
      return;
    }
    // Index 0 passes a null status, which buscarPeriodo turns into a date-only search.
    if (tabFolderContas.getSelectionIndex() == 0) {
      tvContasTodas.setInput(buscarPeriodo(null));
      tvContasTodas.refresh();
    }
    if (tabFolderContas.getSelectionIndex() == 1) {
      tvContasAbertas.setInput(buscarPeriodo(StatusContaGourmetEnum.ABERTA));
      tvContasAbertas.refresh();
    }
    if (tabFolderContas.getSelectionIndex() == 2) {
      tvAguardandoPgto.setInput(buscarPeriodo(StatusContaGourmetEnum.AGUARDANDO_PAGAMENTO));
      tvContasFinalizadas.refresh();
    }
    if (tabFolderContas.getSelectionIndex() == 3) {
      tvContasFinalizadas.setInput(buscarPeriodo(StatusContaGourmetEnum.FECHADA));
      tvContasCanceladas.refresh();
    }
    if (tabFolderContas.getSelectionIndex() == 4) {
      tvContasCanceladas.setInput(buscarPeriodo(StatusContaGourmetEnum.CANCELADA));
      tvContasTransferidas.refresh();
    }
    if (tabFolderContas.getSelectionIndex() == 5) {
      tvContasTransferidas.setInput(buscarPeriodo(StatusContaGourmetEnum.TRANSFERIDA));
      tvAguardandoPgto.refresh();
    }
  }

  /**
   * Create the actions.
   */
  private void createActions() {

    // Runs OpenContaGourmetCommand without a record, unlike the double click, which passes the
    // selected one.
    actionAdicionar = new Action("Adicionar") {
      @Override
      public void run() {
        try {
          new OpenContaGourmetCommand().execute(null);
        } catch (final ExecutionException e) {
          NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao abrir a comanda");
          Logger.getLogger(getClass()).error("Ocorreu um erro ao abrir a comanda");
        }
      };
    };
    actionAdicionar.setImageDescriptor(ImageEnum.ICONE_CONTA_GOURMET.getImageDescriptor());

    actionAtualizar = new Action("Atualizar tabela") {
      @Override
      public void run() {
        // Takes the same path as the Buscar button and table focus: reload the selected tab.
        setInputAndRefreshAll();
      };
    };
    actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

  }

  /**
   * With a null status, returns every record in the range; otherwise returns only records with
   * that status. If either date is missing, it warns the user and returns a new empty list, so the
   * table is emptied.
   */
  private List<ContaGourmet> buscarPeriodo(final StatusContaGourmetEnum status) {
    // Must run first, because the null checks below read the fields it fills.
    setarData();
    if (dataInicial != null && dataFinal != null) {
      if (status == null) {
        return viewModel.findPorData(dataInicial, dataFinal);
      } else {
        return viewModel.findPorDataStatus(dataInicial, dataFinal, status);
      }
    }
    NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para efetuar a busca!");
    return Lists.newArrayList();
  }

  private void setarData() {
    dataInicial = dtInicial.getValue();
    dataFinal = dtFinal.getValue();
  }

  /**
   * Maps each of the five statuses checked here to a coloured dot. Any other status returns null,
   * so the cell shows only text.
   */
  private Image getImagemStatus(final ContaGourmet conta) {
    if (conta.getStatus().equals(StatusContaGourmetEnum.ABERTA)) {
      return ICONE_BOLA_AZUL;
    }
    if (conta.getStatus().equals(StatusContaGourmetEnum.CANCELADA)) {
      return ICONE_BOLA_VERMELHA;
    }
    if (conta.getStatus().equals(StatusContaGourmetEnum.FECHADA)) {
      return ICONE_BOLA_VERDE;
    }
    if (conta.getStatus().equals(StatusContaGourmetEnum.TRANSFERIDA)) {
      return ICONE_BOLA_ROXA;
    }
    if (conta.getStatus().equals(StatusContaGourmetEnum.AGUARDANDO_PAGAMENTO)) {
      return ICONE_BOLA_LARANJA;
    }
    return null;
  }

  /**
   * Stores the typed text in the shared filter and refreshes the Todas table at once. The other
   * tables apply the new text when they are next refreshed or reloaded.
   */
  private void atualizarSearchText() {
    filtro.setSearchText(txtFiltro.getText());
    tvContasTodas.refresh();
  }

  /**
   * Accessors for the tables and the tab folder; each returns null until createPartControl has
   * run.
   */
  public TableViewer getTvContasTransferidas() {
    return tvContasTransferidas;
  }

  public TableViewer getTvContasCanceladas() {
    return tvContasCanceladas;
  }

  public TableViewer getTvContasFinalizadas() {
    return tvContasFinalizadas;
  }

  public TableViewer getTvContasAbertas() {
    return tvContasAbertas;
  }

  public TableViewer getTvContasTodas() {
    return tvContasTodas;
  }

  public TabFolder getTabFolder() {
    return tabFolderContas;
  }

  public TableViewer getTvContasAguardandoPgto() {
    return tvAguardandoPgto;
  }

  @Override
  public void setFocus() {
    // Posts the reload to run later on the UI thread, after the focus change completes, instead of
    // querying inside setFocus.
    Display.getDefault().asyncExec(new Runnable() {

      @Override
      public void run() {
        actionAtualizar.run();
      }
    });
  }
}
