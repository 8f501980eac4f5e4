/*
 * Lists deactivated nutritional information records in a searchable table, sortable on two
 * columns. The user can reactivate a record from a context menu or open it in its editor by
 * double-click. The view model provides the list through findAllDesativadas and reactivates
 * whichever record is set on it. The refresh action is created in the constructor, before any
 * widget exists, and only reads tvInformacoesNutricionais when run, so it must not run until
 * createPartControl has built the viewer. createPartControl loads nothing itself; rows appear when
 * setFocus, the toolbar button or a successful reactivation runs the action.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.InformacaoNutricionalViewModel;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.FracaoMedidaCaseiraEnum;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.InformacaoNutricionalEditorInput;
import br.com.velvonor.ecf.telas.filtros.InformacaoNutricionalFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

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

public class InformacaoNutricionalReativacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.InformacaoNutricionalReativacaoView";
	
	/**
	 * Created in the constructor right after createActions. The action only reads it when run, so
	 * that order does no harm.
	 */
	private InformacaoNutricionalViewModel viewModel;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private InformacaoNutricionalFilter filtro = new InformacaoNutricionalFilter();

	private Table tableInformacoesNutricionais;
	private Action actionAtualizar;
	private TableViewer tvInformacoesNutricionais;
	private Text txtFiltro;
	private Menu menu;
	private MenuItem mntmReativarSelecionado;
	

	public InformacaoNutricionalReativacaoView() {
		// Runs before createPartControl, so the action's body may touch the viewer only when
		// invoked, never while it is being built.
		createActions();
		
		viewModel = new InformacaoNutricionalViewModel();
	}

	private void createActions() {
		
		this.actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a fresh query of deactivated records; the filter
				// then applies to the new rows.
				tvInformacoesNutricionais.setInput(viewModel.findAllDesativadas());
				tvInformacoesNutricionais.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));


		Form frmInformaesNutricionais = formToolkit.createForm(container);
		frmInformaesNutricionais.setImage(ImageCache.getImage("infoNutricional/infoNutricional32.png"));
		formToolkit.paintBordersFor(frmInformaesNutricionais);
		frmInformaesNutricionais.setText("Informações nutricionais desativadas");
		frmInformaesNutricionais.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = formToolkit.createLabel(frmInformaesNutricionais.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// The modify listener is attached after this text exists and fires only on later edits. By
		// then the viewer below has been created.
		txtFiltro = formToolkit.createText(frmInformaesNutricionais.getBody(), "", SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtFiltro.widthHint = 300;
		txtFiltro.setLayoutData(gd_txtFiltro);
		// The filter text is read on each text change and the viewer is re-filtered over its
		// current input, with no new query.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvInformacoesNutricionais.refresh();
			}
		});

		tvInformacoesNutricionais = new TableViewer(frmInformaesNutricionais.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvInformacoesNutricionais.setContentProvider(ArrayContentProvider.getInstance());

		tableInformacoesNutricionais = tvInformacoesNutricionais.getTable();
		tableInformacoesNutricionais.setLinesVisible(true);
		tableInformacoesNutricionais.setHeaderVisible(true);
		tableInformacoesNutricionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		tvInformacoesNutricionais.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Reads the selection carried by the event; when the helper yields null, nothing
				// is opened.
				InformacaoNutricional info = (InformacaoNutricional) SelectionHelper.getObject(event.getSelection());
				if (info == null) {
					return;
				}
				// Opens the record in the editor registered under this id, wrapped in its editor
				// input.
				VelvonorEditor.abrirEditor(new InformacaoNutricionalEditorInput(info), "br.com.velvonor.ecf.telas.editors.InformacaoNutricionalEditor");
			}
		});
		// The filter takes effect on the next refresh, which includes those triggered by the
		// search box.
		tvInformacoesNutricionais.addFilter(filtro);

		formToolkit.paintBordersFor(tableInformacoesNutricionais);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
		// A header click sorts by the code's string form, so codes are ordered as text: "10" comes
		// before "9" because '1' precedes '9'.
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
				return infoNutri.getCodigo().toString();
			}

		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcProduto = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
		// Sorts by the same code-and-description text the column shows. The code and product
		// columns are the only ones with sorters.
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

		TableViewerColumn tvcPorcao = new TableViewerColumn(tvInformacoesNutricionais, SWT.NONE);
		tvcPorcao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				InformacaoNutricional infoNutri = (InformacaoNutricional) element;
				// Quantity and unit are joined with no space, so a quantity of 100 shows as 100
				// followed directly by the unit's text.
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
				// The fraction's description is appended right after the quantity unless the
				// fraction is ZERO; then a space and the measure's description follow. With
				// quantity 2 and fraction ZERO the text is "2", a space, then the measure
				// description. Each getter used here must return non-null.
				String medidaCaseira = infoNutri.getQuantidadeMedidaCaseira().toString() +
						(infoNutri.getFracaoMedidaCaseira().equals(FracaoMedidaCaseiraEnum.ZERO) ?
								"" : infoNutri.getFracaoMedidaCaseira().getDescricao()) + " " +
						infoNutri.getMedidaCaseira().getDescricao();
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
				// Each nutrient column appends a fixed unit to the value's toString: " Kcal" with
				// a space here, and "g" or "mg" with no space below. A carbohydrate value of 12.5
				// therefore shows as 12.5g.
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
				// Sodium is the only nutrient column shown in mg.
				return infoNutri.getSodio().toString() + "mg";
			}
		});
		TableColumn tblclmnSodio = tvcSodio.getColumn();
		tblclmnSodio.setWidth(70);
		tblclmnSodio.setText("Sódio");

		// The menu is attached to the table, so it opens over the rows. Its single item acts on
		// the viewer's current selection.
		menu = new Menu(tableInformacoesNutricionais);
		tableInformacoesNutricionais.setMenu(menu);
				
		mntmReativarSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativar();
			}
		});

		mntmReativarSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarSelecionado.setText("Reativar");
		
		// Only the toolbar button is wired here; the action itself already exists from the
		// constructor.
		frmInformaesNutricionais.getToolBarManager().add(this.actionAtualizar);
		frmInformaesNutricionais.getToolBarManager().update(true);
		
	}

	/**
	 * Reactivates the selected record with no confirmation prompt. The record is set on the view
	 * model, then reativarRegistro works on it. An empty selection does nothing. A non-OK status
	 * shows no message and skips the reload.
	 */
	protected void reativar() {
		InformacaoNutricional informacaoNutricional = (InformacaoNutricional) SelectionHelper.getObject(tvInformacoesNutricionais.getSelection());
		if (informacaoNutricional == null) {
			return;
		}
		viewModel.setInformacaoNutricional(informacaoNutricional);
		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso", "A informação nutricional foi reativada com sucesso!");
			// Queries the deactivated list again after the change, so the table reflects the
			// reactivation.
			this.actionAtualizar.run();
		}
	}


	@Override
	public void setFocus() {
		// Each focus gain queries the list again. This is also the view's first load, since
		// createPartControl never runs the action.
		this.actionAtualizar.run();
	}
}
