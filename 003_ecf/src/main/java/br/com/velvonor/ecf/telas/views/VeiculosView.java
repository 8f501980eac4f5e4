/*
 * Lists VeiculoCte records in a filterable, sortable table inside a form, and lets the user open a
 * vehicle in the editor, start a new one, or deactivate the selected vehicle. The constructor
 * builds the refresh and add actions before createPartControl builds the widgets, so the action
 * bodies can only run once tvVeiculos exists. createPartControl wires the shared filter, eight
 * columns and a context menu, then adds both actions to the form toolbar. Every focus change and
 * every deactivation reruns the refresh action, which replaces the table input with the service's
 * findAllAtivo result.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.VeiculoCteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.VeiculoEditorInput;
import br.com.velvonor.ecf.telas.filtros.VeiculoCteFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class VeiculosView extends ViewPart {
  
  public static final String ID = "br.com.velvonor.ecf.telas.views.VeiculosView"; //$NON-NLS-1$
  /**
   * One service instance serves every call. Deactivation first hands the vehicle to it with
   * setVeiculo and then calls salvar, so both steps must run against this same object.
   */
  private VeiculoCteService veiculoService = new VeiculoCteService();
  /**
   * One filter instance is attached to the viewer and updated by the search box. Changing its text
   * alone does not re-filter, so each update is followed by a viewer refresh.
   */
  private VeiculoCteFilter filtro = new VeiculoCteFilter();
  /**
   * The toolkit is bound to the default display when the view object is constructed, before any
   * widget exists.
   */
  private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  private Action actionAtualizar;
  private Action actionAdicionar;
  private TableViewer tvVeiculos;
  private Text txtFiltro;

  public VeiculosView() {
    // The actions are created here, before createPartControl, so their run bodies must not execute
    // until tvVeiculos has been assigned there.
    createActions();
  }

  private void createActions() {
    actionAtualizar = new Action("Atualizar") {
      @Override
      public void run() {
        // Replaces the whole input with a new list from findAllAtivo. The attached filter still
        // applies to the new rows.
        tvVeiculos.setInput(veiculoService.findAllAtivo());
        tvVeiculos.refresh();
      }
    };
    actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

    actionAdicionar = new Action("Adicionar") {
      @Override
      public void run() {
        // Passes an empty editor input, while the double-click path wraps the selected vehicle.
        VelvonorEditor.abrirEditor(new VeiculoEditorInput(), "br.com.velvonor.ecf.telas.editors.VeiculoEditor");
      }
    };

    actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
  }

  @Override
  public void createPartControl(Composite parent) {
    parent.setLayout(new FillLayout(SWT.HORIZONTAL));

    Form frmVeculos = formToolkit.createForm(parent);
    frmVeculos.setImage(ResourceManager.getPluginImage("veiculoCte/truck32.png"));
    formToolkit.paintBordersFor(frmVeculos);
    frmVeculos.setText("Veículos");
    // Two columns: the label and the search box share the first row, and the table below spans
    // both.
    frmVeculos.getBody().setLayout(new GridLayout(2, false));

    Label lblBuscar = new Label(frmVeculos.getBody(), SWT.NONE);
    lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblBuscar.setText("Buscar");
    formToolkit.adapt(lblBuscar, true, true);

    txtFiltro = new Text(frmVeculos.getBody(), SWT.BORDER | SWT.SEARCH);
    txtFiltro.setMessage("Filtro...");
    txtFiltro.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        // Commas become dots before filtering, so typing 1,5 searches for 1.5. This runs on every
        // key release, including keys that leave the text unchanged.
        filtro.setSearchText(txtFiltro.getText().replace(",", "."));
        tvVeiculos.refresh();
      }
    });
    GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    gdTxtFiltro.widthHint = 350;
    txtFiltro.setLayoutData(gdTxtFiltro);
    formToolkit.adapt(txtFiltro, true, true);
    
    tvVeiculos = new TableViewer(frmVeculos.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
    tvVeiculos.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        // SelectionHelper.getObject's result is checked for null below, so a double click with
        // nothing selected does nothing.
        VeiculoCte veiculoSelecionado = (VeiculoCte) SelectionHelper.getObject(tvVeiculos.getSelection());
        if (veiculoSelecionado != null) {
          VelvonorEditor.abrirEditor(new VeiculoEditorInput(veiculoSelecionado), "br.com.velvonor.ecf.telas.editors.VeiculoEditor");
        }
      }
    });
    
    // The filter is attached before the input is set, so the first rendering already passes
    // through it.
    tvVeiculos.addFilter(filtro);
    tvVeiculos.setContentProvider(ArrayContentProvider.getInstance());
    // Initial rows come from findAll. setFocus later replaces them through actionAtualizar.
    tvVeiculos.setInput(veiculoService.findAll());

    Table tableVeiculos = tvVeiculos.getTable();
    tableVeiculos.setLinesVisible(true);
    tableVeiculos.setHeaderVisible(true);
    // Spanning 2 columns gives the table the full width below the label and search box, and it
    // grabs all extra space in both directions.
    tableVeiculos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    formToolkit.paintBordersFor(tableVeiculos);

    TableViewerColumn tvcCodigo = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterCodigo = new TableViewerColumnSorter(tvcCodigo) {

      @Override
      protected Object getValue(Object o) {
        return ((VeiculoCte) o).getId();
      }

    };

    tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        return veiculo.getId().toString();
      }
    });

    TableColumn tblclmnCdigo = tvcCodigo.getColumn();
    tblclmnCdigo.setWidth(70);
    tblclmnCdigo.setText("Código");

    TableViewerColumn tvcPlaca = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterPlaca = new TableViewerColumnSorter(tvcPlaca) {

      @Override
      protected String getValue(Object o) {
        // Null plates sort under an empty-string key, so they group with empty plates instead of
        // reaching the comparison as null.
        return ((VeiculoCte) o).getPlaca() != null ? ((VeiculoCte) o).getPlaca() : "";
      }

    };

    tvcPlaca.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        return veiculo.getPlaca();
      }
    });

    TableColumn tblclmnPlaca = tvcPlaca.getColumn();
    tblclmnPlaca.setWidth(90);
    tblclmnPlaca.setText("Placa");

    TableViewerColumn tvcRenavam = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterRenavam = new TableViewerColumnSorter(tvcRenavam) {

      @Override
      protected String getValue(Object o) {
        return ((VeiculoCte) o).getRenavam() != null ? ((VeiculoCte) o).getRenavam() : "";
      }

    };

    tvcRenavam.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        return veiculo.getRenavam();
      }
    });

    TableColumn tblclmnRenavam = tvcRenavam.getColumn();
    tblclmnRenavam.setWidth(100);
    tblclmnRenavam.setText("RENAVAM");

    TableViewerColumn tvcTipoVeiculo = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterTipoVeiculo = new TableViewerColumnSorter(tvcTipoVeiculo) {

      @Override
      protected Integer getValue(Object o) {
        // A null type sorts under key 0, the same as a stored 0.
        return ((VeiculoCte) o).getTipoVeiculo() != null ? ((VeiculoCte) o).getTipoVeiculo().intValue() : 0;
      }

    };

    tvcTipoVeiculo.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        // Only 0 shows Tração. Every other value, for example 1, shows Reboque.
        if (veiculo.getTipoVeiculo().intValue() == 0) {
          return "Tração";
        } else {
          return "Reboque";
        }
      }
    });

    TableColumn tblclmnTipoDoVeculo = tvcTipoVeiculo.getColumn();
    tblclmnTipoDoVeculo.setWidth(100);
    tblclmnTipoDoVeculo.setText("Tipo do Veículo");
    
    TableViewerColumn tvcTipoRodado = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterTipoRodado = new TableViewerColumnSorter(tvcTipoRodado) {

      @Override
      protected String getValue(Object o) {
        // Null codes sort as an empty string.
        return ((VeiculoCte) o).getTipoRodado() != null ? ((VeiculoCte) o).getTipoRodado() : "";
      }

    };

    tvcTipoRodado.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        // Codes 00 to 05 map to names. Any other code, for example 06, falls through to Outros.
        if (veiculo.getTipoRodado().equals("00")) {
          return "Não aplicável";
        } else if (veiculo.getTipoRodado().equals("01")) {
          return "Truck";
        } else if (veiculo.getTipoRodado().equals("02")) {
          return "Toco";
        } else if (veiculo.getTipoRodado().equals("03")) {
          return "Cavalo Mecânico";
        } else if (veiculo.getTipoRodado().equals("04")) {
          return "VAN";
        } else if (veiculo.getTipoRodado().equals("05")) {
          return "Utilitário";
        } else {
          return "Outros";
        }
      }
    });

    TableColumn tblclmnTipoDoRodado = tvcTipoRodado.getColumn();
    tblclmnTipoDoRodado.setWidth(120);
    tblclmnTipoDoRodado.setText("Tipo do Rodado");
    
    TableViewerColumn tvcTipoCarroceria = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterTipoCarroceria = new TableViewerColumnSorter(tvcTipoCarroceria) {

      @Override
      protected String getValue(Object o) {
        return ((VeiculoCte) o).getTipoCarroceria() != null ? ((VeiculoCte) o).getTipoCarroceria() : "";
      }

    };

    tvcTipoCarroceria.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        // Codes 00 to 04 map to names. Any other code, for example 05, shows Sider.
        if (veiculo.getTipoCarroceria().equals("00")) {
          return "Não aplicável";
        } else if (veiculo.getTipoCarroceria().equals("01")) {
          return "Aberta";
        } else if (veiculo.getTipoCarroceria().equals("02")) {
          return "Fechada/Baú";
        } else if (veiculo.getTipoCarroceria().equals("03")) {
          return "Granelera";
        } else if (veiculo.getTipoCarroceria().equals("04")) {
          return "Porta Container";
        } else {
          return "Sider";
        }
      }
    });

    TableColumn tblclmnTipoDaCarroceria = tvcTipoCarroceria.getColumn();
    tblclmnTipoDaCarroceria.setWidth(109);
    tblclmnTipoDaCarroceria.setText("Tipo da Carroceria");
    
    TableViewerColumn tvcTipoPropriedade = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterTipoPropriedade = new TableViewerColumnSorter(tvcTipoPropriedade) {

      @Override
      protected String getValue(Object o) {
        return ((VeiculoCte) o).getTipoPropriedade() != null ? ((VeiculoCte) o).getTipoPropriedade() : "";
      }

    };

    tvcTipoPropriedade.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        // Only the code P shows Próprio. Any other code shows Terceiro.
        if (veiculo.getTipoPropriedade().equals("P")) {
          return "Próprio";
        } else {
          return "Terceiro";
        } 
      }
    });

    TableColumn tblclmnTipoDePropriedade = tvcTipoPropriedade.getColumn();
    tblclmnTipoDePropriedade.setWidth(80);
    tblclmnTipoDePropriedade.setText("Propriedade");

    TableViewerColumn tvcTerceiro = new TableViewerColumn(tvVeiculos, SWT.NONE);

    TableViewerColumnSorter sorterTerceiro = new TableViewerColumnSorter(tvcTerceiro) {

      @Override
      protected String getValue(Object o) {
        // The sorter and the label both use getNomeCpf, and both map a missing owner to an empty
        // string.
        return ((VeiculoCte) o).getProprietario() != null ? ((VeiculoCte) o).getProprietario().getNomeCpf() : "";
      }

    };

    tvcTerceiro.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        VeiculoCte veiculo = (VeiculoCte) element;
        if(veiculo.getProprietario() != null) {
          return veiculo.getProprietario().getNomeCpf();
        } else {
          return "";
        }
      }
    });

    TableColumn tblclmnTerceiro = tvcTerceiro.getColumn();
    tblclmnTerceiro.setWidth(170);
    tblclmnTerceiro.setText("Terceiro (proprietário)");

    // The context menu belongs to the table, and its single item acts on the current selection.
    Menu menu = new Menu(tableVeiculos);
    tableVeiculos.setMenu(menu);

    MenuItem mntmDesativarVeiculo = new MenuItem(menu, SWT.NONE);
    mntmDesativarVeiculo.setText("Desativar veículo");
    mntmDesativarVeiculo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        VeiculoCte veiculo = (VeiculoCte) SelectionHelper.getObject(tvVeiculos.getSelection());
        if (veiculo == null) {
          return;
        }

        // Only a return value of YES_ID from openQuestionYesNo continues; any other value cancels
        // without changes.
        if (MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?") != IDialogConstants.YES_ID) {
          return;
        } else {
          // Order matters here. The flag is set, the vehicle is handed to the service, and salvar
          // persists it. The refresh then reloads the list, so the table shows the saved state
          // before the success notification appears.
          veiculo.setAtivo(false);
          veiculoService.setVeiculo(veiculo);
          veiculoService.salvar();
          actionAtualizar.run();
          NotifierHelper.notifySuccess("Desativado com sucesso", "O veículo foi desativado com sucesso.");
        }
      }
    });
    mntmDesativarVeiculo.setImage(ImageEnum.ICONE_REMOVER.getImage());

    frmVeculos.getToolBarManager().add(actionAtualizar);
    frmVeculos.getToolBarManager().add(actionAdicionar);
    // update(true) forces the toolbar to rebuild so that both actions just added are shown.
    frmVeculos.getToolBarManager().update(true);
  }

  @Override
  public void setFocus() {
    // Every activation reloads the list from findAllAtivo and discards rows loaded earlier. The
    // filter's current search text stays applied.
    actionAtualizar.run();
  }
}
