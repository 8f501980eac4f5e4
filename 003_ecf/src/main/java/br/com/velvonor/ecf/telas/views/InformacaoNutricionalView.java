/*
 * Shows nutrition information records in a table and opens an editor to add a new record or change
 * an existing one. The constructor builds the toolbar actions and the view model, and
 * createPartControl builds the form, the search field and a twelve-column table whose rows are
 * filtered as text is typed. Data reaches the table only through buscarInformacoesNutricionais: a
 * background job calls findAll on the view model, and a listener then puts the result into the
 * viewer on the UI thread. setFocus runs the refresh action, so each time the view gets focus a
 * new query starts.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.InformacaoNutricionalViewModel;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.FracaoMedidaCaseiraEnum;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.InformacaoNutricionalEditorInput;
import br.com.velvonor.ecf.telas.filtros.InformacaoNutricionalFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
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

/**
 * Workbench view part. Its controls exist only after createPartControl, while the actions and view
 * model are built earlier, in the constructor.
 */
public class InformacaoNutricionalView extends ViewPart {

   /**
    * Identifier of this view part, public and constant so it can be used without an instance.
    */
   public static final String ID = "br.com.velvonor.ecf.telas.views.InformacaoNutricionalView";
   
   /**
    * Source of the table rows. Only findAll is called on it, and only from the job thread.
    */
   private InformacaoNutricionalViewModel viewModel;
   /**
    * Built with the field, on Display.getDefault(). It creates the form, label and text field and
    * paints their borders.
    */
   private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

   /**
    * Built before any widget exists. Its search text is set only by the modify listener in
    * createPartControl.
    */
   private InformacaoNutricionalFilter filtro = new InformacaoNutricionalFilter();
   /**
    * Written by the job thread and read by the UI runnable. Each query assigns a new list to it
    * rather than changing the old one.
    */
   private List<InformacaoNutricional> informacoesNutricionais;
   /**
    * The SWT table behind the viewer, kept for layout data and border painting.
    */
   private Table tableInformacoesNutricionais;
   private Action actionAtualizar;
   private Action actionAdicionar;
   /**
    * Null until createPartControl runs, which is why the UI runnable checks it before use.
    */
   private TableViewer tvInformacoesNutricionais;
   private Text txtFiltro;
   
   /**
    * The actions are created before the view model is assigned. This is fine because their run
    * methods are called only later, after both fields are set.
    */
   public InformacaoNutricionalView() {
      createActions();
      viewModel = new InformacaoNutricionalViewModel();
   }
   
   /**
    * Builds the two toolbar actions. Neither touches a widget when created, so this can run before
    * any control exists.
    */
   private void createActions() {
	      actionAtualizar = new Action("Atualizar") {
	          @Override
	          public void run() {
	              // Starts a new background query. It doesn't refresh the current rows in place.
	              buscarInformacoesNutricionais();
	          }
	      };
	      // Icon loaded from a path inside the plugin through the WindowBuilder resource manager.
	      actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

	      actionAdicionar = new Action("Lançar informação nutricional"){
	          @Override
	          public void run() {
	              // An editor input with no argument, used to create a new record, opened in the
	              // editor with the given id.
	              VelvonorEditor.abrirEditor(new InformacaoNutricionalEditorInput(), "br.com.velvonor.ecf.telas.editors.InformacaoNutricionalEditor");
	          }
	      };
	      // Icon for the add action, loaded the same way as the refresh icon.
	      actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	   }
   
   @Override
   public void createPartControl(Composite parent) {
      Composite container = new Composite(parent, SWT.NONE);
      // FillLayout makes the single form fill the whole view.
      container.setLayout(new FillLayout(SWT.HORIZONTAL));
      
      Form frmInformaesNutricionais = formToolkit.createForm(container);
      frmInformaesNutricionais.setImage(ImageCache.getImage("infoNutricional/infoNutricional32.png"));
      formToolkit.paintBordersFor(frmInformaesNutricionais);
      frmInformaesNutricionais.setText("Informações nutricionais");
      // Two columns: the label and the search field share the first row, and the table spans both
      // columns below it.
      frmInformaesNutricionais.getBody().setLayout(new GridLayout(2, false));
      
      Label lblBuscar = formToolkit.createLabel(frmInformaesNutricionais.getBody(), "Buscar", SWT.NONE);
      // Right-aligned and not stretched, so the label sits next to the search field.
      lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      
      // Search-field style flags ask for a bordered field with search and cancel icons.
      txtFiltro = formToolkit.createText(frmInformaesNutricionais.getBody(), "", SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
      txtFiltro.setMessage("Filtro...");
      GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
      // Fixed preferred width of 300 pixels. The field does not grab extra horizontal space.
      gd_txtFiltro.widthHint = 300;
      txtFiltro.setLayoutData(gd_txtFiltro);
      // The filter is applied on each text change. The new text is given to the shared filter, and
      // refresh() runs it again over the current input without a new query.
      txtFiltro.addModifyListener(new ModifyListener() {
          @Override
          public void modifyText(ModifyEvent e) {
              filtro.setSearchText(txtFiltro.getText());
              tvInformacoesNutricionais.refresh();
          }
      });
      
      tvInformacoesNutricionais = new TableViewer(frmInformaesNutricionais.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
      // ArrayContentProvider takes an array or collection as input, so the list from findAll can
      // be passed to setInput directly.
      tvInformacoesNutricionais.setContentProvider(ArrayContentProvider.getInstance());
      tableInformacoesNutricionais = tvInformacoesNutricionais.getTable();
      tableInformacoesNutricionais.setLinesVisible(true);
      tableInformacoesNutricionais.setHeaderVisible(true);
      // Fills and grabs space in both directions and spans both grid columns, so the table takes
      // all space below the search row.
      tableInformacoesNutricionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      tvInformacoesNutricionais.addDoubleClickListener(new IDoubleClickListener() {
          @Override
          public void doubleClick(DoubleClickEvent event) {
              // A double click with nothing usable selected gives null and is ignored. Otherwise
              // the clicked record is passed to the editor input.
              InformacaoNutricional info = (InformacaoNutricional) SelectionHelper.getObject(event.getSelection());
              if(info == null) return;
              // Same editor id as the add action, but here the input carries an existing record to
              // edit.
              VelvonorEditor.abrirEditor(new InformacaoNutricionalEditorInput(info), "br.com.velvonor.ecf.telas.editors.InformacaoNutricionalEditor");
          }
      });
      // The same filter instance is kept in the field, so the modify listener changes the text of
      // the filter this viewer uses.
      tvInformacoesNutricionais.addFilter(filtro);
      formToolkit.paintBordersFor(tableInformacoesNutricionais);
      
      TableViewerColumn tvcCodigo = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      // Clicking the Código header sorts by this value, the code's string form, which is the same
      // text the column shows.
      new TableViewerColumnSorter(tvcCodigo) {
          @Override
          protected Object getValue(Object o) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) o;
              return infoNutri.getCodigo().toString();
          }
      };
      tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              // Shows the code as text and assumes every record has a non-null code.
              return infoNutri.getCodigo().toString();
          }
      });
      TableColumn tblclmnCodigo = tvcCodigo.getColumn();
      tblclmnCodigo.setWidth(60);
      tblclmnCodigo.setText("Código");
      
      TableViewerColumn tvcProduto = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      // Clicking the Produto header sorts by the product's code-and-description text, the same
      // text the label shows.
      new TableViewerColumnSorter(tvcProduto) {
          @Override
          protected Object getValue(Object o) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) o;
              return infoNutri.getProduto().getCodigoDescricao();
          }
      };
      tvcProduto.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              return infoNutri.getProduto().getCodigoDescricao();
          }
      });
      TableColumn tblclmnProduto = tvcProduto.getColumn();
      tblclmnProduto.setWidth(160);
      tblclmnProduto.setText("Produto");
      
      // Only the Código and Produto columns get a sorter. This one and every column after it can't
      // be sorted by clicking the header.
      TableViewerColumn tvcPorcao = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcPorcao.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              // Quantity and unit are joined with no space. For example, a quantity that prints as
              // 30 with unit g shows as 30g.
              return infoNutri.getQuantidadePorcao().toString() + infoNutri.getUnidadePorcao().getUnidade();
          }
      });
      TableColumn tblclmnPorcao = tvcPorcao.getColumn();
      tblclmnPorcao.setWidth(70);
      tblclmnPorcao.setText("Porção");
      
      TableViewerColumn tvcMedidaCaseira = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcMedidaCaseira.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              // The fraction is added right after the quantity unless it is ZERO. Then a space and
              // the household measure follow. For example, quantity 1, fraction ZERO and measure
              // "xícara" give "1 xícara".
              String medidaCaseira = infoNutri.getQuantidadeMedidaCaseira().toString() +
                      (infoNutri.getFracaoMedidaCaseira().equals(FracaoMedidaCaseiraEnum.ZERO) ? "" : infoNutri.getFracaoMedidaCaseira().getDescricao()) +
                      " " + infoNutri.getMedidaCaseira().getDescricao();
              return medidaCaseira;
          }
      });
      TableColumn tblclmnMedidaCaseira = tvcMedidaCaseira.getColumn();
      tblclmnMedidaCaseira.setWidth(110);
      tblclmnMedidaCaseira.setText("Medida caseira");
      
      TableViewerColumn tvcValorEnergetico = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcValorEnergetico.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              // Energy gets " Kcal" with a leading space, unlike the gram columns, where the unit
              // follows the number directly.
              return infoNutri.getValorEnergetico().toString() + " Kcal";
          }
      });
      TableColumn tblclmnValorEnergetico = tvcValorEnergetico.getColumn();
      tblclmnValorEnergetico.setWidth(100);
      tblclmnValorEnergetico.setText("Valor energético");
      
      TableViewerColumn tvcCarboidratos = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcCarboidratos.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              // The gram columns (carbohydrates, proteins and the three fat columns) each append
              // "g" directly after the number. Fibre uses the same suffix.
              return infoNutri.getCarboidratos().toString() + "g";
          }
      });
      TableColumn tblclmnCarboidratos = tvcCarboidratos.getColumn();
      tblclmnCarboidratos.setWidth(90);
      tblclmnCarboidratos.setText("Carboidratos");
      
      TableViewerColumn tvcProteinas = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcProteinas.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              return infoNutri.getProteinas().toString() + "g";
          }
      });
      TableColumn tblclmnProteinas = tvcProteinas.getColumn();
      tblclmnProteinas.setWidth(80);
      tblclmnProteinas.setText("Proteínas");
      
      TableViewerColumn tvcGordurasTotais = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcGordurasTotais.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              return infoNutri.getGordurasTotais().toString() + "g";
          }
      });
      TableColumn tblclmnGordurasTotais = tvcGordurasTotais.getColumn();
      tblclmnGordurasTotais.setWidth(100);
      tblclmnGordurasTotais.setText("Gorduras totais");
      
      TableViewerColumn tvcGordurasSaturadas = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcGordurasSaturadas.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              return infoNutri.getGordurasSaturadas().toString() + "g";
          }
      });
      TableColumn tblclmnGordurasSaturadas = tvcGordurasSaturadas.getColumn();
      tblclmnGordurasSaturadas.setWidth(100);
      tblclmnGordurasSaturadas.setText("Gorduras saturadas");
      
      TableViewerColumn tvcGordurasTrans = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcGordurasTrans.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              return infoNutri.getGordurasTrans().toString() + "g";
          }
      });
      TableColumn tblclmnGordurasTrans = tvcGordurasTrans.getColumn();
      tblclmnGordurasTrans.setWidth(90);
      tblclmnGordurasTrans.setText("Gorduras trans");
      
      TableViewerColumn tvcFibraAlimentar = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcFibraAlimentar.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              return infoNutri.getFibraAlimentar().toString() + "g";
          }
      });
      TableColumn tblclmnFibraAlimentar = tvcFibraAlimentar.getColumn();
      tblclmnFibraAlimentar.setWidth(100);
      tblclmnFibraAlimentar.setText("Fibra alimentar");
      
      TableViewerColumn tvcSodio = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
      tvcSodio.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
              InformacaoNutricional infoNutri = (InformacaoNutricional) element;
              // Sodium is the only column shown in milligrams.
              return infoNutri.getSodio().toString() + "mg";
          }
      });
      TableColumn tblclmnSodio = tvcSodio.getColumn();
      tblclmnSodio.setWidth(70);
      tblclmnSodio.setText("Sódio");
      
      // Add is placed before Refresh. update(true) forces the toolbar to rebuild so both items
      // show.
      frmInformaesNutricionais.getToolBarManager().add(actionAdicionar);
      frmInformaesNutricionais.getToolBarManager().add(actionAtualizar);
      frmInformaesNutricionais.getToolBarManager().update(true);
   }

   @Override
   public void setFocus() {
      // Runs the refresh action, which schedules a new query job each time the view gets focus.
      actionAtualizar.run();
   }
   
   /**
    * Schedules the query and returns at once. The table is filled later, on the UI thread, when
    * the job's done listener runs.
    */
   public void buscarInformacoesNutricionais() {
      // Points the field at an empty list before scheduling. If findAll throws, the field stays
      // empty and the done listener sets this empty list as the table input.
      informacoesNutricionais = Lists.newArrayList();
      // The job name is what the workbench shows in its progress display.
      Job jobConsultaNota = new Job("Buscando informações nutricionais...") {
          
          // Begins an indeterminate task (-1 is IProgressMonitor.UNKNOWN) because the number of
          // records isn't known in advance.
          protected IStatus run(final IProgressMonitor monitor) {
              // The lookup runs on the job thread, so the UI stays responsive. The job returns OK
              // only after the data is fetched and the list swapped.
              monitor.beginTask("Buscando informações nutricionais", -1);
              // This replaces the field with the list returned by findAll; the list the table
              // holds is not cleared here, off the UI thread.
              informacoesNutricionais = viewModel.findAll();
              monitor.done();
              // Returning OK_STATUS lets the job finish normally before the done listener runs.
              return Status.OK_STATUS;
          }
      };
      // The done callback runs when the job ends, whether it succeeded, failed or was cancelled.
      jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
          @Override
          public void done(final IJobChangeEvent event) {
              // The done listener posts to the UI thread. It is called after the job's run method
              // has returned, so the runnable sees the list that findAll returned.
              Display.getDefault().asyncExec(new Runnable() {
                  public void run() {
                      // The view may be closed before the job ends. Using a disposed table would
                      // fail, so the update is skipped in that case.
                      if (tvInformacoesNutricionais != null && !tvInformacoesNutricionais.getTable().isDisposed()) {
                          // Replaces the table input with the latest list. The viewer's filter and
                          // any header sort are applied to the new rows.
                          tvInformacoesNutricionais.setInput(informacoesNutricionais);
                          tvInformacoesNutricionais.refresh();
                      }
                  }
              });
          }
      });
      // Marks the job as started by the user, so the workbench may show it in a progress dialog
      // rather than only in the background.
      jobConsultaNota.setUser(true);
      // Queues the job to run. Two quick refreshes can schedule two jobs, and each done listener
      // sets whatever list the field holds when it runs.
      jobConsultaNota.schedule();
  }
   

}
