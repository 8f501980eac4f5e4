/*
 * Eclipse workbench view that lists generated bank slips (boletos) in six tabs and lets the user
 * filter them by period, client and free text. It also shows two money totals and offers per-row
 * actions through a context menu. Every load goes through buscarPeriodo, which reads both date
 * pickers, asks BoletoGeradoService for rows, hands the full list to setInputAll and then
 * refreshes all viewers. setInputAll splits the rows by situation into the tab viewers and
 * recomputes the totals, while criaTabela builds identical columns, sorters and a menu for each
 * viewer. The rows are Object[] arrays read by fixed index (0 id, 1 situation name, 9 value, 17
 * client name and so on), even though the lists are typed as BoletoGerado.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.boleto.MotivoRetornoEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.AlterarVencimentoBoletoDialog;
import br.com.velvonor.ecf.telas.dialogs.GerarArquivoRemessaDialog;
import br.com.velvonor.ecf.telas.filtros.BoletoGeradoFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoCNAB240Enum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.collect.Lists;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class BoletosGeradosView extends ViewPart {

  private Logger log = Logger.getLogger( BoletosGeradosView.class );
  public static final String ID = "br.com.velvonor.ecf.telas.views.BoletosGeradosView";
  /**
   * Status icons are loaded once per class from ImageEnum and shared by every row of every tab;
   * the mapping from situation to colour lives in the situation column's label provider inside
   * criaTabela.
   */
  public static final Image ICONE_ROXO = ImageEnum.ICONE_BOLA_ROXA.getImage();
  public static final Image ICONE_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
  public static final Image ICONE_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
  public static final Image ICONE_VERMELHO = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
  public static final Image ICONE_LARANJA = ImageEnum.ICONE_BOLA_LARANJA.getImage();
  public static final Image ICONE_AMARELO = ImageEnum.ICONE_BOLA_AMARELA.getImage();

  /**
   * One toolkit built on the default display adapts every control this view creates, so they all
   * share the forms look and border painting.
   */
  private final FormToolkit formToolkit = new FormToolkit( Display.getDefault() );
  /**
   * Maps the client text offered by the autocomplete to the client id, loaded once when the view
   * object is constructed; the client field's key listener looks the typed text up here by exact
   * match.
   */
  private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapClienteBoleto();


  private Action actionAtualizar, actionGerarArquivoRemessa;
  /**
   * A single filter instance is added to all six viewers in criaTabela, so one search text narrows
   * every tab at once.
   */
  private BoletoGeradoFilterOptimized filtro = new BoletoGeradoFilterOptimized();
  private BoletoGeradoService service = new BoletoGeradoService();

  private Button btnIgnorarDatas;
  /**
   * Client resolved from txtCliente, or null when the text matches no key in mapCliente; it is
   * passed to the service on every search.
   */
  private ClienteFornecedor cliente;
  /**
   * Both dates are copied from the pickers by setarData and may be null when a picker is empty,
   * which buscarPeriodo rejects before querying.
   */
  private Date dataFinal;
  private Date dataInicial;
  private DateChooserComboAdapter dtFinal;
  private DateChooserComboAdapter dtInicial;
  /**
   * Reassigned by each criaTabela call, so after createPartControl it holds the table of the last
   * viewer built, the one in the Cancelados tab.
   */
  private Table tableBoletos;
  private TableViewer tvBaixadas;
  private TableViewer tvCancelados;
  private TableViewer tvPendetens;
  private TableViewer tvRegistrados;
  private TableViewer tvRejeitadas;
  private TableViewer tvTodos;
  private Text txtCliente;
  private Text txtFiltro;
  private Text txtTotalBaixado;
  private Text txtTotalReceber;

  /**
   * Actions are built here, before any widget exists, so they are ready when createPartControl
   * adds them to the form toolbar; their run bodies read widgets and must only run after that
   * method.
   */
  public BoletosGeradosView() {
    createActions();
  }

  private void createActions() {

    // Reload action; it is also run at the end of createPartControl and on every setFocus, so the
    // lists are re-queried each time the view gains focus.
    actionAtualizar = new Action( "Atualizar" ) {
      @Override
      public void run() {
        buscarPeriodo();
      }
    };
    actionAtualizar.setImageDescriptor( ImageEnum.ICONE_RECARREGAR.getImageDescriptor() );

    // Opens the remittance file dialog for the period currently in the pickers. setarData runs
    // first so the dialog gets the pickers' current dates rather than those of the last search.
    // Any exception is logged and shown with its stack trace instead of escaping to the workbench.
    actionGerarArquivoRemessa = new Action( "Gerar arquivo de Remessa" ) {
      public void run() {
        try {

          setarData();
          new GerarArquivoRemessaDialog( dataInicial, dataFinal ).open();
        } catch( Exception e ) {
          log.error( "Erro ao abrir dialog de arquivo de remessa", e );
          MessageHelper.openErrorStatus(
                  "Ocorreu um erro ao abrir a tela de gerar arquivo de remessa",
                  e.getLocalizedMessage(),
                  ExceptionHelper.getStackTrace( e )
          );
        }
      }
    };
    actionGerarArquivoRemessa.setImageDescriptor( ImageEnum.ICONE_RELATORIO.getImageDescriptor() );
  }

  @Override
  public void createPartControl( Composite parent ) {

    final Composite container = new Composite( parent, SWT.NONE );
    container.setLayout( new FillLayout( SWT.HORIZONTAL ) );

    final Form frmBoletos = formToolkit.createForm( container );
    frmBoletos.setImage( ResourceManager.getPluginImage( "boleto/barcode32x32.png" ) );
    formToolkit.paintBordersFor( frmBoletos );
    frmBoletos.setText( "Boletos" );
    frmBoletos.getBody().setLayout( new GridLayout( 1, false ) );

    final Composite compositeFiltro = new Composite( frmBoletos.getBody(), SWT.NONE );
    // Ten columns hold the filter strip on two rows. Row one is the Filtro label 1, the search
    // text spanning 5, the Cliente label 1, the client text 1, the clear button 1 and Ignorar
    // datas 1, totalling 10. Row two is the Período label spanning 2, start date 1, the "à" label
    // 1, end date 1 and the search button spanning 2, which makes 7, and the three empty labels
    // below fill the last 3 cells.
    compositeFiltro.setLayout( new GridLayout( 10, false ) );
    compositeFiltro.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 6, 1 ) );
    formToolkit.adapt( compositeFiltro );
    formToolkit.paintBordersFor( compositeFiltro );

    final Label lblFiltro = new Label( compositeFiltro, SWT.NONE );
    formToolkit.adapt( lblFiltro, true, true );
    lblFiltro.setText( "Filtro" );

    txtFiltro = new Text( compositeFiltro, SWT.BORDER );
    final GridData gdTxtFiltro = new GridData( SWT.LEFT, SWT.CENTER, false, false, 5, 1 );
    gdTxtFiltro.widthHint = 246;
    txtFiltro.setLayoutData( gdTxtFiltro );
    txtFiltro.setMessage( "Buscar..." );
    // Filtering by text is client-side: each key release stores the text in the shared filter and
    // refreshes the viewers without querying the service again.
    txtFiltro.addKeyListener( new KeyAdapter() {
      @Override
      public void keyReleased( KeyEvent e ) {
        filtro.setSearchText( txtFiltro.getText() );
        refreshAll();
      }
    } );
    formToolkit.adapt( txtFiltro, true, true );

    final Label lblCliente = new Label( compositeFiltro, SWT.NONE );
    lblCliente.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
    formToolkit.adapt( lblCliente, true, true );
    lblCliente.setText( "Cliente" );

    txtCliente = new Text( compositeFiltro, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH );
    // Every key release checks whether the whole text equals a client key. On a match the client
    // is loaded by id, the Ignorar datas box is enabled and checked, and a search runs; otherwise
    // the client is cleared, the box is unchecked and disabled, and a search runs too. So each
    // keystroke here triggers a service query, and ignoring dates is only possible while a client
    // is selected.
    txtCliente.addKeyListener( new KeyAdapter() {
      @Override
      public void keyReleased( KeyEvent e ) {
        if( mapCliente.containsKey( txtCliente.getText() ) ) {
          btnIgnorarDatas.setSelection( true );
          cliente = new ClienteFornecedorService().find( mapCliente.get( txtCliente.getText() ) );
          btnIgnorarDatas.setEnabled( true );
          buscarPeriodo();
        } else {
          btnIgnorarDatas.setSelection( false );
          cliente = null;
          btnIgnorarDatas.setEnabled( false );
          buscarPeriodo();

        }
      }
    } );
    GridData gdtxtCliente = new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1 );
    gdtxtCliente.widthHint = 242;
    txtCliente.setLayoutData( gdtxtCliente );
    formToolkit.adapt( txtCliente, true, true );
    // Autocomplete proposals come from a separate client list fetched from the service; the
    // selected client itself is resolved only by the key listener above, which compares the field
    // text with mapCliente.
    new SimpleAutoComplete( txtCliente, new ClienteFornecedorService().getCliForAutoCompleteBoleto() );

    final Button btnLimparCliente = new Button( compositeFiltro, SWT.NONE );
    GridData gdBtnLimparCliente = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
    gdBtnLimparCliente.widthHint = 20;
    gdBtnLimparCliente.heightHint = 23;
    btnLimparCliente.setLayoutData( gdBtnLimparCliente );
    // Clears the text and the selected client, then searches again; the Ignorar datas box keeps
    // whatever selection and enablement it had.
    btnLimparCliente.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        txtCliente.setText( "" );
        cliente = null;
        buscarPeriodo();
      }
    } );
    formToolkit.adapt( btnLimparCliente, true, true );
    btnLimparCliente.setImage( ImageEnum.ICONE_LIMPAR.getImage() );
    btnLimparCliente.setText( "" );

    btnIgnorarDatas = new Button( compositeFiltro, SWT.CHECK );
    // Toggling the box repeats the search at once, passing its new state to the service.
    btnIgnorarDatas.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        buscarPeriodo();
      }
    } );
    formToolkit.adapt( btnIgnorarDatas, true, true );
    btnIgnorarDatas.setText( "Ignorar datas" );

    final Label label = new Label( compositeFiltro, SWT.NONE );
    label.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
    label.setText( "Per\u00edodo" );
    formToolkit.adapt( label, true, true );

    // The start and end pickers are read only through setarData, at each search and when the
    // remittance dialog opens.
    dtInicial = new DateChooserComboAdapter( compositeFiltro,
            DateChooserComboAdapter.TipoDateChooser.INICIO
    );
    formToolkit.adapt( dtInicial );
    formToolkit.paintBordersFor( dtInicial );

    final Label lblA = new Label( compositeFiltro, SWT.NONE );
    lblA.setText( "\u00e0" );
    formToolkit.adapt( lblA, true, true );

    dtFinal = new DateChooserComboAdapter( compositeFiltro,
            DateChooserComboAdapter.TipoDateChooser.FIM
    );
    formToolkit.adapt( dtFinal );
    formToolkit.paintBordersFor( dtFinal );

    final Button btnBusca = new Button( compositeFiltro, SWT.NONE );
    btnBusca.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
    btnBusca.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        buscarPeriodo();
      }
    } );
    btnBusca.setText( "Buscar" );
    btnBusca.setImage( ImageEnum.ICONE_BUSCAR.getImage() );
    formToolkit.adapt( btnBusca, true, true );

    // Three empty labels fill the remaining cells of the second filter row so the ten-column grid
    // stays aligned.
    new Label( compositeFiltro, SWT.NONE );
    new Label( compositeFiltro, SWT.NONE );
    new Label( compositeFiltro, SWT.NONE );

    final TabFolder tabFolder = new TabFolder( frmBoletos.getBody(), SWT.NONE );
    tabFolder.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 6, 1 ) );
    formToolkit.adapt( tabFolder );
    formToolkit.paintBordersFor( tabFolder );

    final TabItem tbtmTodas = new TabItem( tabFolder, SWT.NONE );
    tbtmTodas.setText( "Todos" );
    tbtmTodas.setImage( ResourceManager.getPluginImage( "boleto/barcode16.png" ) );

    final Composite compositeTodas = new Composite( tabFolder, SWT.NONE );
    tbtmTodas.setControl( compositeTodas );
    formToolkit.paintBordersFor( compositeTodas );
    compositeTodas.setLayout( new GridLayout( 1, false ) );

    tvTodos = new TableViewer( compositeTodas, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI );
    criaTabela( tvTodos );

    final TabItem tbtmPendentes = new TabItem( tabFolder, SWT.NONE );
    tbtmPendentes.setText( "Pendentes" );
    tbtmPendentes.setImage( ImageEnum.ICONE_WARNING.getImage() );

    final Composite compositePendentes = new Composite( tabFolder, SWT.NONE );
    tbtmPendentes.setControl( compositePendentes );
    formToolkit.paintBordersFor( compositePendentes );
    compositePendentes.setLayout( new GridLayout( 1, false ) );

    // The Pendentes tab gathers two situations, BOLETO_GERADO and GERADO_REMESSA.
    tvPendetens = new TableViewer( compositePendentes, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI );
    criaTabela( tvPendetens );

    final TabItem tbtmRejeitados = new TabItem( tabFolder, SWT.NONE );
    tbtmRejeitados.setText( "Rejeitados" );
    tbtmRejeitados.setImage( ImageEnum.ICONE_REMOVER.getImage() );

    final Composite compositeRejeitados = new Composite( tabFolder, SWT.NONE );
    tbtmRejeitados.setControl( compositeRejeitados );
    formToolkit.paintBordersFor( compositeRejeitados );
    compositeRejeitados.setLayout( new GridLayout( 1, false ) );

    tvRejeitadas = new TableViewer( compositeRejeitados, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI );
    criaTabela( tvRejeitadas );

    final TabItem tbtmRegistrados = new TabItem( tabFolder, SWT.NONE );
    tbtmRegistrados.setText( "Registrados" );
    tbtmRegistrados.setImage( ImageEnum.ICONE_COMPROMISSO_PEQUENO.getImage() );

    final Composite compositeRegistrados = new Composite( tabFolder, SWT.NONE );
    tbtmRegistrados.setControl( compositeRegistrados );
    formToolkit.paintBordersFor( compositeRegistrados );
    compositeRegistrados.setLayout( new GridLayout( 1, false ) );

    tvRegistrados = new TableViewer( compositeRegistrados, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI );
    criaTabela( tvRegistrados );

    final TabItem tbtmBaixados = new TabItem( tabFolder, SWT.NONE );
    tbtmBaixados.setText( "Baixados" );
    tbtmBaixados.setImage( ImageEnum.ICONE_OK.getImage() );

    final Composite compositeBaixados = new Composite( tabFolder, SWT.NONE );
    tbtmBaixados.setControl( compositeBaixados );
    formToolkit.paintBordersFor( compositeBaixados );
    compositeBaixados.setLayout( new GridLayout( 1, false ) );

    tvBaixadas = new TableViewer( compositeBaixados, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI );
    criaTabela( tvBaixadas );

    final TabItem tbtmCancelados = new TabItem( tabFolder, SWT.NONE );
    tbtmCancelados.setText( "Cancelados" );
    tbtmCancelados.setImage( ImageEnum.ICONE_CANCELAR.getImage() );

    final Composite compositeCancelados = new Composite( tabFolder, SWT.NONE );
    tbtmCancelados.setControl( compositeCancelados );
    formToolkit.paintBordersFor( compositeCancelados );
    compositeCancelados.setLayout( new GridLayout( 1, false ) );

    tvCancelados = new TableViewer( compositeCancelados, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI );
    criaTabela( tvCancelados );

    // Totals section with two fields filled by loadTotalizador after every successful search; both
    // fields are disabled, so they only display values.
    final Section sctnTotalizador = formToolkit.createSection( frmBoletos.getBody(), Section.TITLE_BAR );
    sctnTotalizador.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 5, 1 ) );
    formToolkit.paintBordersFor( sctnTotalizador );
    sctnTotalizador.setText( "Totalizador" );

    final Composite compositeTotalizador = new Composite( sctnTotalizador, SWT.NONE );
    sctnTotalizador.setClient( compositeTotalizador );
    formToolkit.adapt( compositeTotalizador );
    formToolkit.paintBordersFor( compositeTotalizador );
    compositeTotalizador.setLayout( new GridLayout( 4, false ) );

    final Label lblTotalReceber = formToolkit.createLabel( compositeTotalizador, "Total a receber", SWT.NONE );
    lblTotalReceber.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );

    txtTotalReceber = new Text( compositeTotalizador, SWT.READ_ONLY | SWT.BEGINNING | SWT.BORDER );
    txtTotalReceber.setEnabled(false);
    txtTotalReceber.setEditable( true );
    GridData gdTxtTotalReceber = new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1 );
    gdTxtTotalReceber.widthHint = 114;
    txtTotalReceber.setLayoutData( gdTxtTotalReceber );
    formToolkit.adapt( txtTotalReceber, true, true );

    final Label lblTotalBaixado = formToolkit.createLabel( compositeTotalizador, "Total baixado", SWT.NONE );
    lblTotalBaixado.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );

    txtTotalBaixado = new Text( compositeTotalizador, SWT.READ_ONLY | SWT.BEGINNING | SWT.BORDER );

    txtTotalBaixado.setEditable( false );
    txtTotalBaixado.setEnabled(false);
    GridData gdTxtTotalBaixado = new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1 );
    gdTxtTotalBaixado.widthHint = 114;
    txtTotalBaixado.setLayoutData( gdTxtTotalBaixado );
    formToolkit.adapt( txtTotalBaixado, true, true );

    // The remittance action is added before the reload action, so it appears first on the toolbar;
    // update(true) then renders both.
    frmBoletos.getToolBarManager().add( actionGerarArquivoRemessa );
    frmBoletos.getToolBarManager().add( actionAtualizar );
    frmBoletos.getToolBarManager().update( true );

    // First load of the view; it uses whatever default dates the pickers hold, and if either is
    // empty the user gets an error notification instead of rows.
    actionAtualizar.run();
  }

  @Override
  public void setFocus() {
    actionAtualizar.run();
  }

  /**
   * Copies both picker values into fields shared with the remittance action; it must run before
   * either of them reads dataInicial or dataFinal.
   */
  private void setarData() {
    dataInicial = dtInicial.getValue();
    dataFinal = dtFinal.getValue();
  }

  /**
   * Central load path used by the reload action, the search button, the checkbox, the client
   * field, the clear button and the cancel menu item. If either date is null it notifies and
   * returns, leaving tables and totals as they were. Otherwise it queries, spreads the rows over
   * the tabs and refreshes every viewer so the shared search filter is applied to the new rows.
   */
  private void buscarPeriodo() {
    setarData();
   if( dataInicial == null || dataFinal == null ) {
      NotifierHelper.notifyErro( "Ocorreu um erro", "Campo data deve ser informado" );
      return;
    }

    // The last argument is the Ignorar datas state; the dates are passed even when the box is
    // checked, and the client may be null.
    setInputAll( service.findAllOptimized( dataInicial, dataFinal, cliente, btnIgnorarDatas.getSelection() ) );
    refreshAll();
  }

  private void setInputAll( List<BoletoGerado> boletos ) {

    tvTodos.setInput( boletos );
    tvPendetens.setInput(
            filterBoletoBySituacao(
                    boletos,
                    Lists.newArrayList( SituacaoBoletoEnum.BOLETO_GERADO, SituacaoBoletoEnum.GERADO_REMESSA )
            )
    );
    tvBaixadas.setInput(
            filterBoletoBySituacao(
                    boletos,
                    Lists.newArrayList( SituacaoBoletoEnum.BOLETO_BAIXADO )
            )
    );
    tvCancelados.setInput(
            filterBoletoBySituacao(
                    boletos,
                    Lists.newArrayList( SituacaoBoletoEnum.BOLETO_CANCELADO )
            )
    );
    tvRegistrados.setInput(
            filterBoletoBySituacao(
                    boletos,
                    Lists.newArrayList( SituacaoBoletoEnum.BOLETO_REGISTRADO ))
    );
    tvRejeitadas.setInput(
            filterBoletoBySituacao(
                    boletos,
                    Lists.newArrayList( SituacaoBoletoEnum.BOLETO_REJEITADO ))
    );

    loadTotalizador( boletos );
  }

  /**
   * Refreshes all six viewers; it runs after each search-text change so the shared filter is
   * evaluated again, and after each load.
   */
  private void refreshAll() {
    tvTodos.refresh();
    tvBaixadas.refresh();
    tvCancelados.refresh();
    tvPendetens.refresh();
    tvRegistrados.refresh();
    tvRejeitadas.refresh();
  }

  /**
   * Sums column 9 of each row as a BigDecimal. Rows with a null situation are skipped;
   * BOLETO_BAIXADO goes to the paid total, BOLETO_CANCELADO to neither, and every other situation
   * to the amount to receive. For example, rows GERADO 100.00, REGISTRADO 40.00, BAIXADO 50.00 and
   * CANCELADO 30.00 give 140.00 to receive and 50.00 paid.
   */
  private void loadTotalizador( List<BoletoGerado> boletos ) {
    BigDecimal totalReceber = BigDecimal.ZERO;
    BigDecimal totalBaixado = BigDecimal.ZERO;

    for( Object boleto : boletos ) {
      // Each element is cast to an Object[] row; a real BoletoGerado object in the list would make
      // this cast throw ClassCastException.
      Object[] obj = (Object[]) boleto;
      // SituacaoBoletoEnum.valueOf throws IllegalArgumentException for a name outside the enum,
      // which propagates out of this method before the total fields are written.
      if( obj[1] != null && ( SituacaoBoletoEnum.valueOf( obj[1].toString() ) != null
              && !SituacaoBoletoEnum.valueOf( obj[1].toString() ).equals( SituacaoBoletoEnum.BOLETO_CANCELADO ) )
              && !SituacaoBoletoEnum.valueOf( obj[1].toString() ).equals( SituacaoBoletoEnum.BOLETO_BAIXADO ) ) {
       // The amount is rebuilt from its string form, so column 9 must be non-null and hold valid
       // decimal text for every counted row.
       totalReceber = totalReceber.add( new BigDecimal( obj[9].toString() ));

      }
      if( obj[1] != null &&
              (SituacaoBoletoEnum.valueOf( obj[1].toString() ) != null
                      && SituacaoBoletoEnum.valueOf( obj[1].toString() ).equals( SituacaoBoletoEnum.BOLETO_BAIXADO ))
              ) {
        totalBaixado = totalBaixado.add( new BigDecimal( obj[9].toString() ) );
      }
    }

    // Totals use the default locale's currency format, while the value column's sort key uses
    // FormatterHelper.BRAZIL.
    txtTotalReceber.setText( DecimalFormat.getCurrencyInstance().format( totalReceber ) );
    txtTotalBaixado.setText( DecimalFormat.getCurrencyInstance().format( totalBaixado ) );
  }

  /**
   * Returns a new list holding the rows whose situation name maps to one of the given values,
   * keeping their original order; rows with a null situation never match. For example, with
   * BOLETO_GERADO and GERADO_REMESSA, rows GERADO, REGISTRADO and GERADO_REMESSA yield the first
   * and third.
   */
  private List<Object[]> filterBoletoBySituacao( List<BoletoGerado> boletos, List<SituacaoBoletoEnum> situacoes ) {
    List<Object[]> boletosFilter = Lists.newArrayList();

    for( Object boleto : boletos ) {
      Object[] obj = (Object[]) boleto;
      if( obj[1] != null && SituacaoBoletoEnum.valueOf( obj[1].toString() ) != null && situacoes
              .contains( SituacaoBoletoEnum.valueOf( obj[1].toString() ) ) ) {

        boletosFilter.add( obj );
      }
    }
    return boletosFilter;
  }

  /**
   * Called once per tab: it installs the shared filter and an array content provider, then fifteen
   * columns, each with a sorter and a label provider that read one index of the row array. It also
   * builds a context menu whose handlers capture this tv, so each tab's menu acts only on that
   * tab's selected rows.
   */
  private void criaTabela( final TableViewer tv ) {
    tv.addFilter( filtro );
    tv.setContentProvider( ArrayContentProvider.getInstance() );

    tableBoletos = tv.getTable();
    tableBoletos.setLinesVisible( true );
    tableBoletos.setHeaderVisible( true );
    GridData gdTableBoletos = new GridData( SWT.FILL, SWT.FILL, true, true, 5, 1 );
    gdTableBoletos.widthHint = 895;
    tableBoletos.setLayoutData( gdTableBoletos );
    formToolkit.paintBordersFor( tableBoletos );

    TableViewerColumn tvcId = new TableViewerColumn( tv, SWT.NONE );
    // The ID sorts as a parsed Long, so 10 comes after 9 instead of between 1 and 2 as text would
    // order it.
    new TableViewerColumnSorter( tvcId ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[0] != null ) {
          return Long.parseLong( obj[0].toString() );
        } else {
          return "";
        }
      }
    };
    tvcId.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[0] != null ) {
          return obj[0].toString();
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnId = tvcId.getColumn();
    tblclmnId.setWidth( 45 );
    tblclmnId.setText( "ID" );

    TableViewerColumn tvcSituacao = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcSituacao ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[1] != null ) {
          // Situation sorts by the same description text that the cell shows.
          return SituacaoBoletoEnum.valueOf( obj[1].toString() ).getDescricao();
        } else {
          return "";
        }
      }
    };
    tvcSituacao.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[1] != null ) {
          return SituacaoBoletoEnum.valueOf( obj[1].toString() ).getDescricao();
        } else {
          return "";
        }
      }

      // Icon per situation: BOLETO_GERADO and BOLETO_ALTERADO share yellow, and BOLETO_LIQUIDADO
      // and BOLETO_BAIXADO share green. A null situation, or one the switch does not list, gets no
      // icon.
      public Image getImage( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[1] != null ) {

          switch( SituacaoBoletoEnum.valueOf( obj[1].toString() ) ) {
            case BOLETO_GERADO:
              return ICONE_AMARELO;
            case GERADO_REMESSA:
              return ICONE_ROXO;
            case BOLETO_REGISTRADO:
              return ICONE_AZUL;
            case BOLETO_REJEITADO:
              return ICONE_LARANJA;
            case BOLETO_ALTERADO:
              return ICONE_AMARELO;
            case BOLETO_LIQUIDADO:
              return ICONE_VERDE;
            case BOLETO_BAIXADO:
              return ICONE_VERDE;
            case BOLETO_CANCELADO:
              return ICONE_VERMELHO;
          }
        }
        return null;
      }
    } );
    TableColumn tblclmnSituacao = tvcSituacao.getColumn();
    tblclmnSituacao.setWidth( 150 );
    tblclmnSituacao.setText( "Situa\u00e7\u00e3o" );

    TableViewerColumn tableStatus = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tableStatus ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[2] != null ) {

          // Only three remittance codes get a label: ENTRADA_DE_TITULOS, PEDIDO_DE_BAIXA and
          // ALTERACAO_DE_VENCIMENTO. Any other code shows and sorts as an empty string. The label
          // provider below repeats the same mapping, so both must change together.
          CodigoMovimentacaoRemessaEnum remessaEnum = CodigoMovimentacaoRemessaEnum.valueOf( obj[2].toString() );
          if( remessaEnum.equals( CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS ) ) {
            return "Entrada de T\u00edtulo";
          } else if( remessaEnum.equals( CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA ) ) {
            return "Pedido de Baixa";
          } else if( remessaEnum.equals( CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO ) ) {
            return "Altera\u00e7\u00e3o de Vencimento";
          }
        }
        return "";
      }
    };
    tableStatus.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[2] != null ) {

          CodigoMovimentacaoRemessaEnum remessaEnum = CodigoMovimentacaoRemessaEnum.valueOf( obj[2].toString() );
          if( remessaEnum.equals( CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS ) ) {
            return "Entrada de T\u00edtulo";
          } else if( remessaEnum.equals( CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA ) ) {
            return "Pedido de Baixa";
          } else if( remessaEnum.equals( CodigoMovimentacaoRemessaEnum.ALTERACAO_DE_VENCIMENTO ) ) {
            return "Altera\u00e7\u00e3o de Vencimento";
          }

        }
        return "";
      }
    } );
    TableColumn tblclmnStatus = tableStatus.getColumn();
    tblclmnStatus.setWidth( 150 );
    tblclmnStatus.setText( "Status" );

    TableViewerColumn tableStatusRetorno = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tableStatusRetorno ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[3] != null ) {
          // Shows and sorts by the description of the CNAB240 return code named in column 3.
          return CodigoMovimentacaoRetornoCNAB240Enum.valueOf( obj[3].toString() ).getDescricao();
        }
        return "";
      }
    };
    tableStatusRetorno.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[3] != null ) {
          return CodigoMovimentacaoRetornoCNAB240Enum.valueOf( obj[3].toString() ).getDescricao();
        }
        return "";
      }
    } );
    TableColumn tblclmnStatusRetorno = tableStatusRetorno.getColumn();
    tblclmnStatusRetorno.setWidth( 150 );
    tblclmnStatusRetorno.setText( "Status retorno" );

    TableViewerColumn tvcMotivoRetorno = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcMotivoRetorno ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[4] != null ) {
          return obj[4].toString();
        } else {
          return "";
        }
      }
    };
    // The cell prefers the free text in column 4 and only when it is null falls back to the
    // MotivoRetornoEnum description named in column 5. The sorter above reads only column 4, so
    // rows showing an enum description sort as empty.
    tvcMotivoRetorno.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[4] != null ) {
          return obj[4].toString();
        } else if( obj[5] != null ) {
          return MotivoRetornoEnum.valueOf( obj[5].toString() ).getDescricao();

        }
        return "";
      }
    } );
    TableColumn tblclmnMotivoRetorno = tvcMotivoRetorno.getColumn();
    tblclmnMotivoRetorno.setWidth( 150 );
    tblclmnMotivoRetorno.setText( "Motivo retorno" );

    TableViewerColumn tvcCliFor = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcCliFor ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        // Column 17 is read without a null check in both the sorter and the label, so every row
        // must carry a client name.
        return obj[17].toString();
      }
    };
    tvcCliFor.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        return obj[17].toString();
      }
    } );

    TableColumn tblclmnCliFor = tvcCliFor.getColumn();
    tblclmnCliFor.setWidth( 250 );
    tblclmnCliFor.setText( "Cliente/Fornecedor" );

    TableViewerColumn tvcOrigem = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcOrigem ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[8] != null ) {
          return obj[8].toString();
        } else {
          return "";
        }
      }
    };
    tvcOrigem.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[8] != null ) {
          return obj[8].toString();
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnOrigem = tvcOrigem.getColumn();
    tblclmnOrigem.setWidth( 250 );
    tblclmnOrigem.setText( "Origem" );

    TableViewerColumn tvcValor = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcValor ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[9] != null ) {
          // The value sorts by its formatted currency text in the Brazilian locale, while the cell
          // shows the default locale's currency format.
          return DecimalFormat.getCurrencyInstance( FormatterHelper.BRAZIL ).format( new BigDecimal( obj[9].toString() ) );
        } else {
          return "";
        }
      }
    };
    tvcValor.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[9] != null ) {
          return ( NumberFormat.getCurrencyInstance().format( new BigDecimal( obj[9].toString() ) ) );
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnValor = tvcValor.getColumn();
    tblclmnValor.setWidth( 90 );
    tblclmnValor.setText( "Valor boleto" );

    TableViewerColumn tvcNumeroDocumento = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcNumeroDocumento ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[10] != null ) {
          // Document number sorts as a parsed long, so its text must be numeric whenever it is
          // present.
          return Long.parseLong( obj[10].toString() );
        } else {
          return "";
        }
      }
    };
    tvcNumeroDocumento.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[10] != null ) {
          return obj[10].toString();
        } else {
          return "";
        }
      }
    } );

    TableColumn tblclmnNumeroDocumento = tvcNumeroDocumento.getColumn();
    tblclmnNumeroDocumento.setWidth( 125 );
    tblclmnNumeroDocumento.setText( "N\u00famero documento" );

    TableViewerColumn tvcNossoNumero = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcNossoNumero ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[11] != null ) {
          return obj[11].toString();
        } else {
          return "";
        }
      }
    };
    tvcNossoNumero.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[11] != null ) {
          return obj[11].toString();
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnNossonumero = tvcNossoNumero.getColumn();
    tblclmnNossonumero.setWidth( 125 );
    tblclmnNossonumero.setText( "Nosso n\u00famero" );

    TableViewerColumn tvcDataVencimento = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcDataVencimento ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        // Dates arrive as yyyy-MM-dd text and are parsed and then formatted in the default
        // locale's medium date style; the sorter compares that formatted text. Text that fails to
        // parse is logged and treated as empty.
        if( obj[12] != null ) {
          try {
            return DateFormat.getDateInstance().
                    format( new SimpleDateFormat( "yyyy-MM-dd" ).
                            parse( obj[12].toString() ) );
          } catch( ParseException e ) {
            log.error( "Erro ao tentar converter a data de vencimento. " + e );
            return "";
          }
        } else {
          return "";
        }
      }
    };
    tvcDataVencimento.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[12] != null ) {
          try {
            return DateFormat.getDateInstance().
                    format( new SimpleDateFormat( "yyyy-MM-dd" ).
                            parse( obj[12].toString() ) );
          } catch( ParseException e ) {
            log.error( "Erro ao tentar converter a data de vencimento. " + e );
            return "";
          }
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnDataVencimento = tvcDataVencimento.getColumn();
    tblclmnDataVencimento.setWidth( 111 );
    tblclmnDataVencimento.setText( "Data vencimento" );

    TableViewerColumn tvcDataProcessamento = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcDataProcessamento ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        // Same parse and format as the due date, applied to the processing date in column 13.
        if( obj[13] != null ) {
          try {
            return DateFormat.getDateInstance().
                    format( new SimpleDateFormat( "yyyy-MM-dd" ).
                            parse( obj[13].toString() ) );
          } catch( ParseException e ) {
            log.error( "Erro ao tentar converter a data de processamento. " + e );
            return "";
          }
        } else {
          return "";
        }
      }
    };
    tvcDataProcessamento.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[13] != null ) {
          try {
            return DateFormat.getDateInstance().
                    format( new SimpleDateFormat( "yyyy-MM-dd" ).
                            parse( obj[13].toString() ) );
          } catch( ParseException e ) {
            log.error( "Erro ao tentar converter a data de processamento. " + e );
            return "";
          }
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnDataProcessamento = tvcDataProcessamento.getColumn();
    tblclmnDataProcessamento.setWidth( 111 );
    tblclmnDataProcessamento.setText( "Data processamento" );

    TableViewerColumn tvcDataPagamento = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcDataPagamento ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        // Same parse and format as the due date, applied to the payment date in column 14.
        if( obj[14] != null ) {
          try {
            return DateFormat.getDateInstance().
                    format( new SimpleDateFormat( "yyyy-MM-dd" ).
                            parse( obj[14].toString() ) );
          } catch( ParseException e ) {
            log.error( "Erro ao tentar converter a data de pagamento. " + e );
            return "";
          }
        } else {
          return "";
        }
      }
    };

    tvcDataPagamento.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[14] != null ) {
          try {
            return DateFormat.getDateInstance().
                    format( new SimpleDateFormat( "yyyy-MM-dd" ).
                            parse( obj[14].toString() ) );
          } catch( ParseException e ) {
            log.error( "Erro ao tentar converter a data de pagamento. " + e );
            return "";
          }
        } else {
          return "";
        }
      }
    } );

    TableColumn tblclmnDataPagamento = tvcDataPagamento.getColumn();
    tblclmnDataPagamento.setWidth( 100 );
    tblclmnDataPagamento.setText( "Data pagamento" );

    TableViewerColumn tvcContaCorrente = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcContaCorrente ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[15] != null ) {
          return obj[15].toString();
        } else {
          return "";
        }
      }
    };
    tvcContaCorrente.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[15] != null ) {
          return obj[15].toString();
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnContaCorrente = tvcContaCorrente.getColumn();
    tblclmnContaCorrente.setWidth( 100 );
    tblclmnContaCorrente.setText( "Conta corrente" );

    TableViewerColumn tvcLote = new TableViewerColumn( tv, SWT.NONE );
    new TableViewerColumnSorter( tvcLote ) {
      protected Object getValue( Object o ) {
        Object[] obj = (Object[]) o;
        if( obj[16] != null ) {
          return Long.parseLong( obj[16].toString() );
        } else {
          // A null lot sorts as Long.MIN_VALUE, so rows without a lot come before every numbered
          // lot in ascending order.
          return Long.MIN_VALUE;
        }
      }
    };
    tvcLote.setLabelProvider( new ColumnLabelProvider() {
      public String getText( Object element ) {
        Object[] obj = (Object[]) element;
        if( obj[16] != null ) {
          return obj[16].toString();
        } else {
          return "";
        }
      }
    } );
    TableColumn tblclmnLote = tvcLote.getColumn();
    tblclmnLote.setWidth( 55 );
    tblclmnLote.setText( "Lote" );
    // The context menu belongs to this tab's table; its items start enabled and are narrowed by
    // the selection listener at the end of this method.
    Menu menu = new Menu( tableBoletos );
    tableBoletos.setMenu( menu );

    final MenuItem mntmVia = new MenuItem( menu, SWT.NONE );
    mntmVia.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        // Each selected row is reloaded as a full BoletoGerado by the id in column 0, one service
        // call per row, before reprinting; a null selection returns at once.
        List<BoletoGerado> boletosGeradosSelecionados = Lists.newArrayList();
        List<Object[]> objects = SelectionHelper.getObjects( tv.getSelection() );

        if( objects == null ) {
          return;
        }

        for( Object[] obj : objects ) {
          BoletoGerado boleto = service.find( Long.parseLong( obj[0].toString() ) );
          boletosGeradosSelecionados.add( boleto );
        }

        if( !boletosGeradosSelecionados.isEmpty() ) {
          new BoletoGeradoViewModel().reimprimirBoleto( boletosGeradosSelecionados );
        }
      }
    } );

    mntmVia.setImage( ResourceManager.getPluginImage( "boleto/barcode16.png" ) );
    // The label is chosen once, when the table is built, from the logged company's preference:
    // Imprimir when automatic printing is on, Visualizar otherwise.
    mntmVia.setText(
            ( PreferenciaHelper.getPreferenciaEmpresaLogada().isImpressaoAutomaticaBoletoGerado() ) ?
                    "Imprimir" + " 2\u00ba Via" : "Visualizar" + " 2\u00ba Via"
    );

    final MenuItem mntmViaZip = new MenuItem( menu, SWT.NONE );
    mntmViaZip.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        List<BoletoGerado> boletosGeradosSelecionados = Lists.newArrayList();
        List<Object[]> objects = SelectionHelper.getObjects( tv.getSelection() );

        if( objects == null ) {
          return;
        }

        for( Object[] obj : objects ) {
          BoletoGerado boleto = service.find( Long.parseLong( obj[0].toString() ) );
          boletosGeradosSelecionados.add( boleto );
        }

        if( boletosGeradosSelecionados == null ) {
          return;
        }

        // Requires at least two selected rows; a single row falls to the warning in the else
        // branch. A cancelled boleto anywhere in the selection, judged by its bank situation,
        // aborts with a warning before the file dialog opens.
        if( !boletosGeradosSelecionados.isEmpty() && boletosGeradosSelecionados.size() != 1 ) {
          for( BoletoGerado boleto : boletosGeradosSelecionados ) {
            if( boleto.getSituacaoBanco().equals( SituacaoBoletoEnum.BOLETO_CANCELADO ) ) {
              NotifierHelper.notifyWarn( "Aten\u00e7\u00e3o!", "N\u00e3o \u00e9 poss\u00edvel gerar 2\u00ba Via de um boleto cancelado." );
              return;
            }
          }

          // The save dialog is parented on the modal shell from ShellHelper and filtered to .zip
          // files.
          FileDialog fd = new FileDialog( ShellHelper.getModalShell(), SWT.SAVE );
          fd.setText( "Selecione o diret\u00f3rio para salvar o arquivo ZIP com os boletos" );
          fd.setFilterExtensions( new String[]{"*.zip"} );
          // The suggested name embeds the current Date.toString text and a .ZIP suffix.
          fd.setFileName( "Boletos - " + new Date().toString() + ".ZIP" );
          fd.open();

          // No chosen file name means the dialog was cancelled, so nothing is written.
          if( fd.getFileNames().length < 1 ) {
            return;
          }

          // The target path joins the dialog's directory and file name with the platform separator
          // character.
          new BoletoGeradoViewModel().
                  reimprimirBoletosZip( boletosGeradosSelecionados, fd.getFilterPath() + File.separatorChar +
                          fd.getFileName()
                  );
        } else {
          NotifierHelper.notifyWarn( "Aten\u00e7\u00e3o!", "Deve ser selecionado mais de um boleto!" );
        }
      }
    } );

    mntmViaZip.setImage( ResourceManager.getPluginImage( "formatoArquivo/zip16.png" ) );
    mntmViaZip.setText( "2\u00ba Via .ZIP" );

    final MenuItem mntmAlterarDataDeVencimento = new MenuItem( menu, SWT.NONE );
    mntmAlterarDataDeVencimento.setImage( ResourceManager.getPluginImage( "funcoes/view16.png" ) );
    mntmAlterarDataDeVencimento.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        List<BoletoGerado> boletosGeradosSelecionados = Lists.newArrayList();
        List<Object[]> objects = SelectionHelper.getObjects( tv.getSelection() );
        // A null result from SelectionHelper is treated as no selection.
        if( objects == null ) {
          return;
        }

        for( Object[] obj : objects ) {
          BoletoGerado boleto = service.find( Long.parseLong( obj[0].toString() ) );
          boletosGeradosSelecionados.add( boleto );
        }

        if( boletosGeradosSelecionados.isEmpty() ) {
          return;
        }

        // Works on exactly one boleto. The dialog edits that boleto's originating receivable
        // account, so a boleto without one is refused. The lists are not searched again after the
        // dialog closes.
        if( boletosGeradosSelecionados.size() < 2 ) {
          if( boletosGeradosSelecionados.get( 0 ).getContaPagarReceber() == null ) {
            NotifierHelper.notifyWarn( "Aten\u00e7\u00e3o!",
                    "N\u00e3o foi poss\u00edvel localizar a conta de origem do boleto. " +
                            "Por esta raz\u00e3o a edi\u00e7\u00e3o n\u00e3o \u00e9 permitida"
            );
            return;
          }

          AlterarVencimentoBoletoDialog avbd =
                  new AlterarVencimentoBoletoDialog( boletosGeradosSelecionados.get( 0 ).getContaPagarReceber()
                  );
          avbd.open();
        } else {
          NotifierHelper.notifyWarn( "Aten\u00e7\u00e3o!", "Deve ser selecionado somente um boleto por vez!" );
        }
      }
    } );
    mntmAlterarDataDeVencimento.setText( "Alterar data de Vencimento" );

    final MenuItem mntmCancelarBoleto = new MenuItem( menu, SWT.NONE );
    mntmCancelarBoleto.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected( SelectionEvent e ) {
        List<BoletoGerado> boletosSelecionados = Lists.newArrayList();

        List<Object[]> objects = SelectionHelper.getObjects( tv.getSelection() );
        if( objects == null ) {
          return;
        }

        for( Object[] obj : objects ) {
          BoletoGerado boleto = service.find( Long.parseLong( obj[0].toString() ) );
          boletosSelecionados.add( boleto );
        }

        if( boletosSelecionados.isEmpty() ) {
          return;
        }

        // One confirmation covers every selected boleto. On YES all of them are cancelled through
        // the view model, and the search runs again so tabs and totals show the new situations.
        int result = MessageHelper.openQuestionYesNo(
                "Deseja mesmo cancelar o boleto selecionado?"
        );

        if( result == IDialogConstants.YES_ID ) {
          new BoletoGeradoViewModel().cancelamentoBoletos( boletosSelecionados );
          buscarPeriodo();
        }
      }
    } );
    mntmCancelarBoleto.setImage( ImageEnum.ICONE_CANCELAR.getImage() );
    mntmCancelarBoleto.setText( "Cancelar boleto" );

    final MenuItem mntmEnviarEmail = new MenuItem( menu, SWT.NONE );
    mntmEnviarEmail.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected( SelectionEvent e ) {

        List<BoletoGerado> boletosSelecionados = Lists.newArrayList();
        List<Object[]> objects = SelectionHelper.getObjects( tv.getSelection() );
        if( objects == null ) {
          return;
        }

        for( Object[] obj : objects ) {
          BoletoGerado boleto =  service.find( Long.parseLong( obj[0].toString() ) );
          boletosSelecionados.add( boleto );
        }

        if( boletosSelecionados == null || boletosSelecionados.isEmpty() ) {
          return;
        }

        // Every selected boleto must share the first one's client, compared with equals. None may
        // be cancelled by bank situation or carry PEDIDO_DE_BAIXA as status. The first row that
        // breaks either rule shows a warning and stops without sending anything.
        for( BoletoGerado boleto : boletosSelecionados ) {
          if( !boleto.getCliFor().equals( boletosSelecionados.get( 0 ).getCliFor() ) ) {
            NotifierHelper.notifyWarn( "Aten\u00e7\u00e3o!", "Os boletos devems ser do mesmo Cliente/Fornecedor" );
            return;
          }

          if( SituacaoBoletoEnum.BOLETO_CANCELADO.equals(
                  boleto.getSituacaoBanco() ) || CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA.equals(
                  boleto.getStatus() ) ) {
            NotifierHelper.notifyWarn( "Aten\u00e7\u00e3o!", "N\u00e3o \u00e9 possivel realizar o envio de boletos cancelados" );
            return;
          }
        }

        // Addresses come from the first boleto only, which the loop above made valid for all of
        // them; the first address becomes the main recipient and the whole list is passed as well.
        List<String> listaEmails = new BoletoGeradoViewModel().getListaEmailBoletos( boletosSelecionados.get( 0 ) );
        // An empty address list warns instead of sending.
        if( listaEmails.size() > 0 ) {
          new BoletoGeradoViewModel().enviarEmail( boletosSelecionados, "Envio de boletos",
                  "Segue em anexo os boletos gerados", listaEmails.get( 0 ), listaEmails
          );
        } else {
          NotifierHelper.notifyWarn( "Aten\u00e7\u00e3o!", "Nenhum email selecionado" );
        }

      }
    } );

    mntmEnviarEmail.setImage( ResourceManager.getPluginImage( "funcoes/enviar_email16.png" ) );
    mntmEnviarEmail.setText( "Enviar boleto por e-mail" );

    // Same table as above; this listener recomputes which menu items are enabled on every
    // selection change.
    tableBoletos = tv.getTable();
    tableBoletos.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        List<Object[]> objects = SelectionHelper.getObjects( tv.getSelection() );
        if( objects == null ) {
          return;
        }

        // Everything is enabled again first, and then each selected row can only disable items, so
        // one blocked row blocks that action for the whole selection. For example, selecting a
        // REGISTRADO and a CANCELADO row disables second copy, ZIP, e-mail and cancel, and
        // disables date change because two rows are selected.
        mntmViaZip.setEnabled( true );
        mntmVia.setEnabled( true );
        mntmEnviarEmail.setEnabled( true );
        mntmCancelarBoleto.setEnabled( true );

        mntmAlterarDataDeVencimento.setEnabled( objects.size() == 1 );

        for( Object[] obj : objects ) {
          if( obj[1] != null ) {
            if( obj[1].toString().equals( SituacaoBoletoEnum.BOLETO_REJEITADO.toString() ) ||
                    obj[1].toString().equals( SituacaoBoletoEnum.BOLETO_CANCELADO.toString() ) ) {
              mntmViaZip.setEnabled( false );
              mntmVia.setEnabled( false );
              mntmEnviarEmail.setEnabled( false );
            }

            if( obj[1].toString().equals( SituacaoBoletoEnum.BOLETO_BAIXADO.toString() ) ||
                    obj[1].toString().equals( SituacaoBoletoEnum.BOLETO_REJEITADO.toString() ) ||
                    obj[1].toString().equals( SituacaoBoletoEnum.BOLETO_CANCELADO.toString() ) ) {
              mntmCancelarBoleto.setEnabled( false );
            }

            // The last test compares the situation name in column 1 with the name of the
            // remittance code PEDIDO_DE_BAIXA.
            if( obj[1].toString().equals( SituacaoBoletoEnum.BOLETO_BAIXADO.toString() ) ||
                    obj[1].toString().equals( SituacaoBoletoEnum.BOLETO_REJEITADO.toString() ) ||
                    obj[1].toString().equals( CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA.toString() ) ) {
              mntmAlterarDataDeVencimento.setEnabled( false );
            }
          }
        }
      }
    } );
  }
}
