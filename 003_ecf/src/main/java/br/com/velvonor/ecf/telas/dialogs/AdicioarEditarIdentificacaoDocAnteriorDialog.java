/*
 * Lets the user maintain the two lists of previous documents held by one IdentificacaoDocAnterior:
 * electronic ones in one tab, paper ones in another. createDialogArea builds both tabs. Each tab
 * has an add button, a JFace table bound straight to the matching list of the identificacao, and a
 * pop-up menu that removes the selected row. Every add, edit and remove changes those lists at
 * once and then refreshes the viewer, so getIdentificacao returns the same instance with its lists
 * already changed. Paper rows can also be edited by double-click, which opens the paper dialog on
 * the selected document.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnteriorEletronico;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnteriorPapel;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.IdentificacaoDocAnterior;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AdicioarEditarIdentificacaoDocAnteriorDialog extends VelvonorDialog {
    /** Objetos SWT/JFace e outros */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * The object being edited. Both tables use its lists as their input, so it must hold a value
     * before createDialogArea runs; both constructors assign it.
     */
    private IdentificacaoDocAnterior identificacao;
    private Table tablePapel;
    private Table tableEletronico;
    private TableViewer tvEletronico;
    private TableViewer tvPapel;
    private Button btnAdicionarEletronico;
    private TabFolder tabFolder;
    private TabItem tbtmDocumentosEletrnicos;
    private Composite compositeEletronico;
    private TabItem tbtmDocumentosEmPapel;
    private Composite compositeDocumentoPapel;
    private Button btnAdicionarPapel;
    private MenuItem mntmRemoverDocEletronico;
    private MenuItem mntmRemoverDocPapel;

    /** Construtor */
    public AdicioarEditarIdentificacaoDocAnteriorDialog(IdentificacaoDocAnterior identificacao) {
        super(false);
        this.identificacao = identificacao;
    }

    /**
     * Starts from a new IdentificacaoDocAnterior, whose lists feed both tables.
     */
    public AdicioarEditarIdentificacaoDocAnteriorDialog() {
        super(false);
        identificacao = new IdentificacaoDocAnterior();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The inherited area is reused and given a one-column grid that fills both directions, so
        // the tab folder below can take all the space.
        Composite area = (Composite) super.createDialogArea(parent);
        formToolkit.paintBordersFor(area);
        area.setLayout(new GridLayout(1, false));
        area.setLayoutData(new GridData(GridData.FILL_BOTH));

        tabFolder = new TabFolder(area, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        tbtmDocumentosEletrnicos = new TabItem(tabFolder, SWT.NONE);
        tbtmDocumentosEletrnicos.setText("Documentos eletrônicos");

        // The tab's content composite is a child of the TabFolder itself, which SWT requires
        // before setControl will accept it.
        compositeEletronico = new Composite(tabFolder, SWT.NONE);
        formToolkit.paintBordersFor(compositeEletronico);
        tbtmDocumentosEletrnicos.setControl(compositeEletronico);
        compositeEletronico.setLayout(new GridLayout(1, false));

        btnAdicionarEletronico = new Button(compositeEletronico, SWT.NONE);
        btnAdicionarEletronico.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AdicionarDocumentoEletronicoDialog dialog = new AdicionarDocumentoEletronicoDialog();
                // Only OK adds the document; cancelling the child dialog leaves the list
                // untouched. The back-reference to identificacao is set before the document goes
                // into the list. A plain refresh is enough because the viewer's input is that same
                // list.
                if (dialog.open() == AdicionarDocumentoEletronicoDialog.OK) {
                    DocumentoAnteriorEletronico documentoAnteriorEletronico = dialog.getDocumentoAnteriorEletronico();
                    documentoAnteriorEletronico.setIdentificacaoDocAnterior(identificacao);
                    identificacao.getDocAnteEle().add(documentoAnteriorEletronico);
                    tvEletronico.refresh();
                }
            }
        });
        btnAdicionarEletronico.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
        btnAdicionarEletronico.setText("Adicionar");
        // The two true flags make the toolkit track focus and keyboard events for the button.
        formToolkit.adapt(btnAdicionarEletronico, true, true);

        tvEletronico = new TableViewer(compositeEletronico, SWT.BORDER | SWT.FULL_SELECTION);
        // The content provider is set before setInput, as JFace requires. ArrayContentProvider
        // turns the list into one row per element.
        tvEletronico.setContentProvider(ArrayContentProvider.getInstance());
        tableEletronico = tvEletronico.getTable();
        tableEletronico.setLinesVisible(true);
        tableEletronico.setHeaderVisible(true);
        tableEletronico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.adapt(tableEletronico, true, true);

        TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvEletronico, SWT.NONE);
        tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Every element of the input list must be a DocumentoAnteriorEletronico, otherwise
                // this cast fails when the row is drawn.
                DocumentoAnteriorEletronico eletronico = (DocumentoAnteriorEletronico) element;
                return eletronico.getChaveAcesso();
            }
        });
        TableColumn tblclmnChaveDeAcesso = tvcChaveAcesso.getColumn();
        tblclmnChaveDeAcesso.setWidth(400);
        tblclmnChaveDeAcesso.setText("Chave de acesso");
        // The input is given after the column exists, so the first render already has its label
        // provider.
        tvEletronico.setInput(identificacao.getDocAnteEle());

        Menu menuEletronico = new Menu(tableEletronico);
        tableEletronico.setMenu(menuEletronico);

        mntmRemoverDocEletronico = new MenuItem(menuEletronico, SWT.NONE);
        mntmRemoverDocEletronico.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DocumentoAnteriorEletronico documento = (DocumentoAnteriorEletronico) SelectionHelper
                        .getObject(tvEletronico.getSelection());
                // With nothing to remove, the handler stops when getObject gives null, as when no
                // row is selected.
                if (documento != null) {
                    identificacao.getDocAnteEle().remove(documento);
                    // After removing, the same list is set again as input and refreshed, so the
                    // table drops the removed row.
                    tvEletronico.setInput(identificacao.getDocAnteEle());
                    tvEletronico.refresh();
                }
            }
        });
        mntmRemoverDocEletronico.setText("Remover");
        mntmRemoverDocEletronico.setImage(ImageEnum.ICONE_CANCELAR.getImage());

        /** Documentos em papel */

        tbtmDocumentosEmPapel = new TabItem(tabFolder, SWT.NONE);
        tbtmDocumentosEmPapel.setText("Documentos em papel");

        compositeDocumentoPapel = new Composite(tabFolder, SWT.NONE);
        formToolkit.paintBordersFor(compositeDocumentoPapel);
        tbtmDocumentosEmPapel.setControl(compositeDocumentoPapel);
        compositeDocumentoPapel.setLayout(new GridLayout(1, false));

        btnAdicionarPapel = new Button(compositeDocumentoPapel, SWT.NONE);
        btnAdicionarPapel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AdicionarDocumentoPapelDialog dialog = new AdicionarDocumentoPapelDialog();
                if (dialog.open() == AdicionarDocumentoPapelDialog.OK) {
                    DocumentoAnteriorPapel documento = dialog.getDocumento();
                    documento.setIdentificacaoDocAnterior(identificacao);
                    identificacao.getDocAntePapel().add(documento);
                    tvPapel.refresh();
                }
            }
        });
        btnAdicionarPapel.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
        btnAdicionarPapel.setText("Adicionar");
        formToolkit.adapt(btnAdicionarPapel, true, true);

        tvPapel = new TableViewer(compositeDocumentoPapel, SWT.BORDER | SWT.FULL_SELECTION);
        // Editing works by replacement. The selected document is handed to the paper dialog, and
        // on OK it is removed from the list and the dialog's result is added, which places the
        // edited entry wherever the list puts new elements, for example at the end of a list. The
        // refresh below runs after the dialog closes, whether or not the user pressed OK.
        tvPapel.addDoubleClickListener(new IDoubleClickListener() {
            /** Eventos */
            @Override
            public void doubleClick(DoubleClickEvent event) {
                DocumentoAnteriorPapel selecionado = (DocumentoAnteriorPapel) SelectionHelper
                        .getObject(tvPapel.getSelection());
                AdicionarDocumentoPapelDialog dialog = new AdicionarDocumentoPapelDialog(selecionado);
                if (dialog.open() == AdicionarDocumentoPapelDialog.OK) {
                    DocumentoAnteriorPapel documento = dialog.getDocumento();
                    identificacao.getDocAntePapel().remove(selecionado);
                    identificacao.getDocAntePapel().add(documento);
                }
                tvPapel.refresh();
            }
        });
        // Here the content provider is set after the double-click listener, but still before the
        // input, which is the order that matters.
        tvPapel.setContentProvider(ArrayContentProvider.getInstance());
        tablePapel = tvPapel.getTable();
        tablePapel.setLinesVisible(true);
        tablePapel.setHeaderVisible(true);
        tablePapel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.adapt(tablePapel, true, true);

        // The five paper columns read type, subseries, series, number and issue date from each
        // DocumentoAnteriorPapel. Each label provider casts the row element, so the list may hold
        // only that type.
        TableViewerColumn tvcModelo = new TableViewerColumn(tvPapel, SWT.NONE);
        tvcModelo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentoAnteriorPapel papel = (DocumentoAnteriorPapel) element;
                return papel.getTipoDocumento();
            }
        });
        TableColumn tblclmnModelo = tvcModelo.getColumn();
        tblclmnModelo.setWidth(100);
        tblclmnModelo.setText("Modelo");

        TableViewerColumn tvcSubSerie = new TableViewerColumn(tvPapel, SWT.NONE);
        tvcSubSerie.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentoAnteriorPapel papel = (DocumentoAnteriorPapel) element;
                return papel.getSubserie();
            }
        });
        TableColumn tblclmnSubserie = tvcSubSerie.getColumn();
        tblclmnSubserie.setWidth(100);
        tblclmnSubserie.setText("Subserie");

        TableViewerColumn tvcSerie = new TableViewerColumn(tvPapel, SWT.NONE);
        tvcSerie.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentoAnteriorPapel papel = (DocumentoAnteriorPapel) element;
                return papel.getSerie();
            }
        });
        TableColumn tblclmnSerie = tvcSerie.getColumn();
        tblclmnSerie.setWidth(100);
        tblclmnSerie.setText("Serie");

        TableViewerColumn tvcNumero = new TableViewerColumn(tvPapel, SWT.NONE);
        tvcNumero.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentoAnteriorPapel papel = (DocumentoAnteriorPapel) element;
                return papel.getNumeroDocumento();
            }
        });
        TableColumn tblclmnNmero = tvcNumero.getColumn();
        tblclmnNmero.setWidth(130);
        tblclmnNmero.setText("Número");

        TableViewerColumn tvcDataEmissaoPapel = new TableViewerColumn(tvPapel, SWT.NONE);
        tvcDataEmissaoPapel.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentoAnteriorPapel papel = (DocumentoAnteriorPapel) element;
                // The issue date is not shown raw; FormatterHelper.format turns it into the cell
                // text.
                return FormatterHelper.format(papel.getDataEmissao());
            }
        });
        TableColumn tblclmnData = tvcDataEmissaoPapel.getColumn();
        tblclmnData.setWidth(116);
        tblclmnData.setText("Data");
        // The paper table is bound to the paper list only after all five columns exist.
        tvPapel.setInput(identificacao.getDocAntePapel());

        Menu menuPapel = new Menu(tablePapel);
        tablePapel.setMenu(menuPapel);

        mntmRemoverDocPapel = new MenuItem(menuPapel, SWT.NONE);
        mntmRemoverDocPapel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DocumentoAnteriorPapel documento = (DocumentoAnteriorPapel) SelectionHelper
                        .getObject(tvPapel.getSelection());
                // Same rule as the electronic menu: a null result leaves the list unchanged.
                if (documento != null) {
                    identificacao.getDocAntePapel().remove(documento);
                    tvPapel.setInput(identificacao.getDocAntePapel());
                    tvPapel.refresh();
                }
            }
        });
        mntmRemoverDocPapel.setText("Remover");
        mntmRemoverDocPapel.setImage(ImageEnum.ICONE_CANCELAR.getImage());
        return area;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels, 608 wide by 354 high. The paper columns total 100 + 100 +
        // 100 + 130 + 116 = 546 pixels and the key column 400, so both tables start within this
        // width.
        return new Point(608, 354);
    }

    /**
     * Returns the instance passed in or created by the constructor, carrying every change already
     * made to its lists.
     */
    public IdentificacaoDocAnterior getIdentificacao() {
        return identificacao;
    }

    @Override
    public String getTitleDialog() {
        return "Dados dos documentos anteriores";
    }

    @Override
    public String getMessageDialog() {
        return "Informe os dados relativo ao documento anterior";
    }

    @Override
    public Image getImageDialog() {
        // No image is supplied for the dialog header.
        return null;
    }
}
