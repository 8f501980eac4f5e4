/*
 * Shows the recipient's manifestation events in a form with a table, and lets the user refresh the
 * list, start a new manifestation and retransmit a selected one. The view model is the only source
 * and sink of data. The refresh action loads its findAll result into the table, the toolbar action
 * asks it to send a new manifestation, and the context menu hands it the selected row before
 * asking it to transmit. The actions are built in the constructor but only touch the table when
 * run, so they depend on createPartControl having created it. setFocus reloads the list each time
 * the view is focused.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ManifestacaoDestinatarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatario;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.text.DateFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ManifestacaoDestinatarioView extends ViewPart {
    public static final String ID = "br.com.velvonor.ecf.telas.views.ManifestacaoDestinatarioView";
    /**
     * Toolkit bound to the default display; it paints the form and adapts the label, text field
     * and table to form styling.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * A single view model is held for the view's lifetime. The transmit menu stores the selected
     * row in it, so that state is shared between the menu and the later transmit call.
     */
    private ManifestacaoDestinatarioViewModel viewModel = new ManifestacaoDestinatarioViewModel();

    private Action actionAtualizar;
    private Action actionNovaManifestacao;
    /**
     * Created in createPartControl, so anything that reads it before that method runs would find
     * null.
     */
    private TableViewer tvMovimentacoes;
    /**
     * Its enabled state follows the table selection through getStatusTransmissao.
     */
    private MenuItem mntmTransmitir;

    public ManifestacaoDestinatarioView() {
        // Building the actions here works because their run bodies read tvMovimentacoes only when
        // invoked, not when constructed.
        this.createActions();
    }

    private void createActions() {
        this.actionAtualizar = new Action("Atualizar") {
            @Override
            public void run() {
                // ArrayContentProvider accepts either an array or a collection, so each element
                // returned by findAll becomes one row.
                tvMovimentacoes.setInput(viewModel.findAll());
                tvMovimentacoes.refresh();
            }
        };
        this.actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());


        this.actionNovaManifestacao = new Action("Nova manifestação") {
            @Override
            public void run() {
                // Nothing is taken from the table here, and the list is not reloaded afterwards,
                // so any new row appears only after the next refresh or focus.
                viewModel.enviarManifestacaoDestinatario();
            }
        };
        this.actionNovaManifestacao.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));

        Form frmManifestacoes = this.formToolkit.createForm(container);
        this.formToolkit.paintBordersFor(frmManifestacoes);
        frmManifestacoes.setText("Manifestações do destinatário");
        frmManifestacoes.setImage(ImageCache.getImage("nfe/manifestacao32.png"));
        // Two columns: the label and the search field share the first row, and the table below
        // spans both.
        frmManifestacoes.getBody().setLayout(new GridLayout(2, false));

        Label lblBuscar = new Label(frmManifestacoes.getBody(), SWT.NONE);
        lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        this.formToolkit.adapt(lblBuscar, true, true);
        lblBuscar.setText("Buscar");

        Text txtFiltro = new Text(frmManifestacoes.getBody(), SWT.BORDER);
        GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdTxtFiltro.widthHint = 300;
        txtFiltro.setLayoutData(gdTxtFiltro);
        this.formToolkit.adapt(txtFiltro, true, true);

        // FULL_SELECTION highlights the whole row, and the selected row is what the transmit menu
        // acts on.
        tvMovimentacoes = new TableViewer(frmManifestacoes.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
        tvMovimentacoes.setContentProvider(ArrayContentProvider.getInstance());
        tvMovimentacoes.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
               // mntmTransmitir is assigned further down in this method, but this listener only
               // fires on a user selection, which comes after the method has finished.
               mntmTransmitir.setEnabled(getStatusTransmissao());
            }
        });
        Table tableManifestacoes = tvMovimentacoes.getTable();
        tableManifestacoes.setLinesVisible(true);
        tableManifestacoes.setHeaderVisible(true);
        tableManifestacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        this.formToolkit.paintBordersFor(tableManifestacoes);

        TableViewerColumn tvcDataEnvio = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
        tvcDataEnvio.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                ManifestacaoDestinatario manifestacao = (ManifestacaoDestinatario) element;
                // Formats in the default locale's date-and-time style, and a new DateFormat is
                // created for each cell.
                return DateFormat.getDateTimeInstance().format(manifestacao.getDataEvento());
            }
        });
        TableColumn tblclmnDataEnvio = tvcDataEnvio.getColumn();
        tblclmnDataEnvio.setWidth(130);
        tblclmnDataEnvio.setText("Data envio");

        TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
        tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ManifestacaoDestinatario manifestacao = (ManifestacaoDestinatario) element;
                return manifestacao.getChaveAcesso();
            }
        });
        TableColumn tblclmnChaveDeAcesso = tvcChaveAcesso.getColumn();
        tblclmnChaveDeAcesso.setWidth(330);
        tblclmnChaveDeAcesso.setText("Chave de acesso");

        TableViewerColumn tvcTipo = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
        tvcTipo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ManifestacaoDestinatario manifestacao = (ManifestacaoDestinatario) element;
                // The description is read straight from the event type, so every row must carry a
                // type.
                return manifestacao.getTipoEvento().getDescricao();
            }
        });
        TableColumn tblclmnTipo = tvcTipo.getColumn();
        tblclmnTipo.setWidth(200);
        tblclmnTipo.setText("Tipo");

        TableViewerColumn tvcStatus = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
        tvcStatus.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ManifestacaoDestinatario manifestacao = (ManifestacaoDestinatario) element;
                // The text comes from the return message code, while the icon beside it is chosen
                // from the return code.
                return manifestacao.getCodigoMensagemRetorno();
            }

            @Override
            public Image getImage(Object element) {
                return getImagemCodigoRetorno((ManifestacaoDestinatario) element);
            }
        });
        TableColumn tblclmnStatus = tvcStatus.getColumn();
        tblclmnStatus.setWidth(250);
        tblclmnStatus.setText("Status");

        // Right-click menu attached to the table; its single item acts on the current selection.
        Menu menu = new Menu(tableManifestacoes);
        tableManifestacoes.setMenu(menu);

        mntmTransmitir = new MenuItem(menu, SWT.NONE);
        mntmTransmitir.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The item starts enabled before any selection event has run, so an empty
                // selection can still reach this handler and is ignored below.
                ManifestacaoDestinatario manifestacao = (ManifestacaoDestinatario) SelectionHelper.getObject(tvMovimentacoes.getSelection());

                if(manifestacao == null){
                    return;
                }

                // The selection must be stored in the view model first, because the transmit call
                // takes no argument and works on that stored value.
                viewModel.setManifestacaoDestinatario(manifestacao);

                viewModel.transmitirManifestacaoDestinatario();
            }
        });
        mntmTransmitir.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
        mntmTransmitir.setText("Transmitir");

        frmManifestacoes.getToolBarManager().add(actionAtualizar);
        frmManifestacoes.getToolBarManager().add(actionNovaManifestacao);
        // Forcing the update makes the form toolbar show the two actions added after it was
        // created.
        frmManifestacoes.getToolBarManager().update(true);
    }

    @Override
    public void setFocus() { this.actionAtualizar.run(); }

    /**
     * Picks the status icon from the return code; a null row or a blank code gives no icon. The
     * checks run in order, so a code accepted by both helpers gets green, one accepted only by the
     * second gets blue, and any other non-blank code gets purple.
     */
    private Image getImagemCodigoRetorno(ManifestacaoDestinatario manifestacao) {
        if (manifestacao == null || StringUtils.isBlank(manifestacao.getCodigoRetorno())) {
            return null;
        }

        String codigoRetorno = manifestacao.getCodigoRetorno();

        // Ícone de sucesso, evento registrado e vinculado
        if (CodigoRetornoHelper.isEventoRegistrado(codigoRetorno)) {
            return ImageEnum.ICONE_BOLA_VERDE.getImage();
        }

        // Ícone de sucesso, evento registrado mas não vinculado
        if (CodigoRetornoHelper.isEventoRegistradoNaoVinculado(codigoRetorno)) {
            return ImageEnum.ICONE_BOLA_AZUL.getImage();
        }

        // Ícone de falha, evento não registrado
        return ImageEnum.ICONE_BOLA_ROXA.getImage();
    }

    /**
     * Decides whether Transmitir is enabled. It returns false with no selection, and false when
     * the code counts as registered but not as registered-but-unlinked. It returns true otherwise,
     * so a code the first helper rejects, or one the second helper accepts, leaves the item
     * enabled.
     */
    private boolean getStatusTransmissao(){
        ManifestacaoDestinatario manifestacao = (ManifestacaoDestinatario) SelectionHelper.getObject(tvMovimentacoes.getSelection());

        if(manifestacao == null){
            return false;
        }

        if(CodigoRetornoHelper.isEventoRegistrado(manifestacao.getCodigoRetorno())
                && !CodigoRetornoHelper.isEventoRegistradoNaoVinculado(manifestacao.getCodigoRetorno())){
            return false;
        }

        return true;
    }
}
