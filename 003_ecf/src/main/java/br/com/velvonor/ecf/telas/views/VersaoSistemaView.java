/*
 * Shows the recorded system versions in a filterable table with sortable ID and version columns,
 * and opens a version in its editor on double click. Rows are loaded only by the refresh action,
 * which setFocus runs, so the table stays empty until the view first gains focus. A second toolbar
 * action adds an update rule, gated first by a password dialog and then by the rule dialog. The
 * search box feeds a shared filter and refreshes the viewer on every text change.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.VersaoSistemaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistema;
import br.com.velvonor.ecf.telas.dialogs.AdicionarRegraAtualizacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.VersaoSistemaEditorInput;
import br.com.velvonor.ecf.telas.filtros.VersaoSistemaFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class VersaoSistemaView extends ViewPart {

  public static final String ID = "br.com.velvonor.ecf.telas.views.VersaoSistemaView"; //$NON-NLS-1$

  private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  private Text txtFiltro;
  private Table tableVersao;
  private TableViewer tvVersao;
  private Action actionAtualizar;
  private Action actionAdicionarRegraNaoAtualizar;

  private VersaoSistemaService versaoService = new VersaoSistemaService();
  /**
   * One filter instance is attached to the viewer and fed by the search box's modify listener.
   */
  private VersaoSistemaFilter filtro = new VersaoSistemaFilter();
  private TableColumn tblclmnId;
  private TableViewerColumn tvcId;
  private TableColumn tblclmnVersao;
  private TableViewerColumn tvcVersao;
  private TableColumn tblclmnDataAtualizacao;
  private TableViewerColumn tvcDataAtualizacao;
  private Composite composite;
  private Form frmNewForm;
  private Label lblBuscar;

  public VersaoSistemaView() {
    createActions();
  }

  private void createActions() {
    actionAdicionarRegraNaoAtualizar = new Action("Adicionar regra para não atualizar sistema") {
      @Override
      public void run() {
        // Both dialogs must return OK in turn. Cancelling the password dialog skips the rule
        // dialog entirely, and only a confirmed rule dialog shows the success notification.
        final SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.GENERICO);
        if (ssd.open() == Dialog.OK) {
          final AdicionarRegraAtualizacaoDialog dialog = new AdicionarRegraAtualizacaoDialog();
          if (dialog.open() == Dialog.OK) {
            NotifierHelper.notifySuccess("Sucesso!", "Cadastrado regra com sucesso!");
          }
        }
      }
    };

    actionAdicionarRegraNaoAtualizar.setDescription("");
    actionAdicionarRegraNaoAtualizar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

    actionAtualizar = new Action("Atualizar") {
      @Override
      public void run() {
        // Replaces the input with a fresh findAll list. This is the only place the table receives
        // rows.
        tvVersao.setInput(versaoService.findAll());
        tvVersao.refresh();
      }
    };
    actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
  }

  @Override
  public void createPartControl(Composite parent) {
    frmNewForm = formToolkit.createForm(parent);
    frmNewForm.setImage(ResourceManager.getPluginImage("versao/versao1_32.png"));
    formToolkit.paintBordersFor(frmNewForm);
    frmNewForm.setText("Versão do Sistema");
    // Three columns: the label, the search box spanning two, and the table container below
    // spanning all three.
    frmNewForm.getBody().setLayout(new GridLayout(3, false));

    lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
    lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

    // SEARCH with ICON_CANCEL requests a clear button where the platform offers one. Clearing
    // counts as a text change, so it resets the filter through the listener below.
    txtFiltro = formToolkit.createText(frmNewForm.getBody(), null, SWT.SEARCH | SWT.ICON_CANCEL);
    txtFiltro.setMessage("Filtro...");
    final GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
    gdTxtFiltro.widthHint = 294;
    txtFiltro.setLayoutData(gdTxtFiltro);
    // A ModifyListener fires on every change to the text, including paste and clear, and not only
    // on typed keys.
    txtFiltro.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(final ModifyEvent e) {
        filtro.setSearchText(txtFiltro.getText());
        tvVersao.refresh();
      }
    });

    composite = new Composite(frmNewForm.getBody(), SWT.NONE);
    // The container fills its cell and grabs extra height, but it does not grab extra width.
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
    formToolkit.adapt(composite);
    formToolkit.paintBordersFor(composite);
    // TableColumnLayout sizes the columns of the single table inside this composite, so the
    // composite must hold only that table. Each column's width comes from the ColumnPixelData
    // given to it below.
    final TableColumnLayout tclComposite = new TableColumnLayout();
    composite.setLayout(tclComposite);

    tvVersao = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
    tvVersao.addFilter(filtro);
    tvVersao.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(final DoubleClickEvent event) {
        // An empty selection returns early. Otherwise only the first selected version is opened.
        final IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
        if (selecao.isEmpty()) {
          return;
        }
        final VersaoSistema versao = (VersaoSistema) selecao.getFirstElement();
        VelvonorEditor.abrirEditor(new VersaoSistemaEditorInput(versao), "br.com.velvonor.ecf.telas.editors.VersaoSistemaEditor");
      }
    });
    tvVersao.setContentProvider(ArrayContentProvider.getInstance());

    tableVersao = tvVersao.getTable();
    tableVersao.setToolTipText("Dê um duplo clique para editar");
    tableVersao.setHeaderVisible(true);
    tableVersao.setLinesVisible(true);
    formToolkit.paintBordersFor(tableVersao);

    tvcId = new TableViewerColumn(tvVersao, SWT.NONE);

    TableViewerColumnSorter sortetvcId = new TableViewerColumnSorter(tvcId) {
      @Override
      protected Object getValue(final Object o) {
        return ((VersaoSistema) o).getId();
      }
    };

    tvcId.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        return ((VersaoSistema) element).getId().toString();
      }
    });

    tblclmnId = tvcId.getColumn();
    // 50 pixels, resizable, with trim added to that width.
    tclComposite.setColumnData(tblclmnId, new ColumnPixelData(50, true, true));
    tblclmnId.setText("ID");

    // No sorter is attached to this column, unlike ID and version. Its label is empty when the
    // date is null.
    tvcDataAtualizacao = new TableViewerColumn(tvVersao, SWT.NONE);

    tvcDataAtualizacao.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        final VersaoSistema versao = (VersaoSistema) element;
        return versao.getDataAtualizacao() != null ? FormatterHelper.formatDateHour(versao.getDataAtualizacao()) : "";
      }
    });

    tblclmnDataAtualizacao = tvcDataAtualizacao.getColumn();
    // 150 pixels, resizable, with trim added.
    tclComposite.setColumnData(tblclmnDataAtualizacao, new ColumnPixelData(150, true, true));
    tblclmnDataAtualizacao.setText("Data Atualização");

    tvcVersao = new TableViewerColumn(tvVersao, SWT.NONE);

    TableViewerColumnSorter sortetvcVersao = new TableViewerColumnSorter(tvcVersao) {
      @Override
      protected Object getValue(final Object o) {
        return ((VersaoSistema) o).getVersao();
      }
    };

    tvcVersao.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        return ((VersaoSistema) element).getVersao();
      }
    });

    tblclmnVersao = tvcVersao.getColumn();
    // 280 pixels, resizable, with trim added.
    tclComposite.setColumnData(tblclmnVersao, new ColumnPixelData(280, true, true));
    tblclmnVersao.setText("Versão");

    // The rule action comes first and the refresh second in toolbar order. update(true) forces the
    // toolbar to show both.
    frmNewForm.getToolBarManager().add(actionAdicionarRegraNaoAtualizar);
    frmNewForm.getToolBarManager().add(actionAtualizar);
    frmNewForm.getToolBarManager().update(true);
  }

  @Override
  public void setFocus() {
    // Reloads all versions each time the view gains focus, which is also how the table gets its
    // first rows.
    actionAtualizar.run();
  }
}
