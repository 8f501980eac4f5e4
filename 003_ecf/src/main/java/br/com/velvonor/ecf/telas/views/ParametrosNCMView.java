/*
 * An Eclipse view that lists per-NCM tax parameters in a filterable, partly sortable table and
 * opens an editor to create, edit or duplicate them. Each time the view gets focus, setFocus runs
 * the refresh action, which loads servico.findAll() into the viewer. The ParametrosNCMFilter
 * receives the search text on every keystroke and is reapplied on each refresh. A double-click
 * opens the editor on the selected parameter, and the context menu either duplicates it or removes
 * it through the shared service. The actions are created in the constructor, but their run methods
 * use the viewer, which exists only after createPartControl.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosNCMEditorInput;
import br.com.velvonor.ecf.telas.filtros.ParametrosNCMFilter;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class ParametrosNCMView extends ViewPart {

	/**
	 * The toolkit is bound to the default display when the view object is built, and it styles
	 * every widget created or adapted below.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The logger is used only in the removal error path.
	 */
	private Logger log = Logger.getLogger(getClass());

	private Form frmNewForm;
	private Label lblBusca;
	private Text txtFiltro;
	private Composite composite;

	private Table tableNcms;
	private TableViewer tvNcmsParametrizados;

	private TableColumn tblclmnNcm;
	private TableViewerColumn tvcNcms;

	private TableColumn tblclmnDescrio;
	private TableViewerColumn tvcDescricao;

	private TableColumn tblclmnAliIcms;
	private TableViewerColumn tvcAliIcms;

	private TableColumn tblclmnAliIpi;
	private TableViewerColumn tvcAliIpi;

	private TableColumn tblclmnAliPiscofins;
	private TableViewerColumn tvcAliPisCofins;

	private Action actionAtualizar;
	private Action actionParametrizarNovo;
	/**
	 * One service instance is shared by the refresh action, the NCM and description label
	 * providers and sorters (through getNcm), and removal, which sets the current parameter on it
	 * before calling remove.
	 */
	private TributacaoPorNCMService servico = new TributacaoPorNCMService();

	/**
	 * Attached to the viewer in createPartControl. Its search text is replaced on each change to
	 * the filter field.
	 */
	private ParametrosNCMFilter filtro = new ParametrosNCMFilter();
	private TableColumn tblclmnAliIbpt;
	private TableViewerColumn tvcAliquotaIbpt;
	private TableColumn tblclmnCstIcms;
	private TableViewerColumn tvcCstIcms;
	private TableColumn tblclmnCSTIPI;
	private TableViewerColumn tvcCSTIPI;
	private TableColumn tblclmnCSTPiscofins;
	private TableViewerColumn tvcCstPisCofins;
	private TableViewerColumn tvcCfop;
	private TableColumn tblclmnCfop;
	private TableColumn tblclmnReducaoBase;
	private TableViewerColumn tvcReducaoBaseCalculo;
	private MenuItem mntmduplicarNCM;

	/**
	 * The actions are built here so they exist before createPartControl adds them to the toolbar.
	 * Running either one before createPartControl would find tvNcmsParametrizados still null.
	 */
	public ParametrosNCMView() {
		createActions();
	}

	private void createActions() {
		// Create the actions
		actionAtualizar = new Action("Atualizar lista") {
			@Override
			public void run() {
				// setInput replaces the whole list with a fresh query result. refresh then
				// reapplies the filter and labels to the new rows.
				tvNcmsParametrizados.setInput(servico.findAll());
				tvNcmsParametrizados.refresh();

			};
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf",
				"assets/funcoes/refresh16.png"));

		actionParametrizarNovo = new Action("Parametrizar novo NCM") {
			@Override
			public void run() {

				try {
					// The input is built with no argument, unlike the double-click and duplicate
					// paths, so the editor starts without an existing parameter.
					ParametrosNCMEditorInput input = new ParametrosNCMEditorInput();
					getSite().getPage().openEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");
				} catch (ConfiguracaoException e) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao carregar as configurações", e);
				} catch (Exception e) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela.", e.getLocalizedMessage(),
							ExceptionHelper.getStackTrace(e));
				}

			};
		};
		actionParametrizarNovo.setImageDescriptor(
				ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/plus16.png"));
	}

	/**
	 * Create contents of the view part.
	 *
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/parametros/param32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("NCMs parametrizados");
		// The grid has two columns: the label and the filter field share the first row, and the
		// table composite spans both columns below it.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		lblBusca = new Label(frmNewForm.getBody(), SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBusca, true, true);
		lblBusca.setText("Buscar");

		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		txtFiltro.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Filtering runs on every text change; the viewer is refreshed so the filter is
				// applied again to the loaded list without going back to the service.
				filtro.setSearchText(txtFiltro.getText());
				tvNcmsParametrizados.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		// The composite grabs vertical space but not horizontal space, so the table's width comes
		// from the column pixel data set below.
		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		// TableColumnLayout sizes the columns of the single table inside this composite. Each
		// column needs setColumnData, or it gets no width from this layout.
		TableColumnLayout tcl_composite = new TableColumnLayout();
		composite.setLayout(tcl_composite);

		tvNcmsParametrizados = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);

		// The filter is added before any input is set, so every refresh, including the first load
		// from setFocus, shows only matching rows.
		tvNcmsParametrizados.addFilter(filtro);
		tvNcmsParametrizados.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected element is used. An empty selection, such as a
				// double-click on blank space, does nothing.
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty())
					return;

				TributacaoPorNCM selecionada = (TributacaoPorNCM) selecao.getFirstElement();

				// Wrapping the existing parameter makes the editor open on that row's data instead
				// of a blank one.
				ParametrosNCMEditorInput input = new ParametrosNCMEditorInput(selecionada);
				try {
					getSite().getPage().openEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");
				} catch (Exception e) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela", e.getLocalizedMessage(),
							ExceptionHelper.getStackTrace(e));
				}

			}
		});
		// ArrayContentProvider takes an array or a collection, so the result of findAll is passed
		// to setInput as is.
		tvNcmsParametrizados.setContentProvider(ArrayContentProvider.getInstance());

		tableNcms = tvNcmsParametrizados.getTable();
		tableNcms.setToolTipText("Dê um duplo clique para editar");
		tableNcms.setHeaderVisible(true);
		tableNcms.setLinesVisible(true);
		formToolkit.paintBordersFor(tableNcms);

		tvcNcms = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		// The sort key uses the same fallback as the label: the NCM found by the service, or else
		// the number stored on the parameter. A null key becomes "", so a row with neither value
		// compares before any non-empty NCM instead of failing the comparison.
		new TableViewerColumnSorter(tvcNcms) {
			@Override
			protected Object getValue(Object o) {
				// getNcm is called twice for each row when a match exists: once for the test and
				// once for the value.
				String ncm = servico.getNcm((TributacaoPorNCM) o) != null
						? servico.getNcm((TributacaoPorNCM) o).getNumero() : ((TributacaoPorNCM) o).getNumeroNcm();
				if (ncm != null) {
					return ncm;
				}
				return "";
			}

		};
		tvcNcms.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Falls back to the number stored on the parameter itself when the service finds
				// no matching NCM. The sorter for this column uses the same fallback.
				if (servico.getNcm((TributacaoPorNCM) element) != null)
					return servico.getNcm((TributacaoPorNCM) element).getNumero();

				return ((TributacaoPorNCM) element).getNumeroNcm();
			}
		});
		tblclmnNcm = tvcNcms.getColumn();
		tcl_composite.setColumnData(tblclmnNcm, new ColumnPixelData(102, true, true));
		tblclmnNcm.setText("NCM");

		tvcDescricao = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		// The description has no fallback. A row whose NCM the service does not find sorts as ""
		// and shows an empty cell.
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				String descricao = servico.getNcm((TributacaoPorNCM) o) != null
						? servico.getNcm((TributacaoPorNCM) o).getDescricao() : null;
				if (descricao != null) {
					return descricao;
				}
				return "";
			}

		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Guarding on getNcm keeps the label empty, matching the sorter, when the service
				// finds no NCM for the parameter.
				if (servico.getNcm((TributacaoPorNCM) element) == null)
					return "";
				return servico.getNcm((TributacaoPorNCM) element).getDescricao();
			}
		});
		tblclmnDescrio = tvcDescricao.getColumn();
		tcl_composite.setColumnData(tblclmnDescrio, new ColumnPixelData(110, true, true));
		tblclmnDescrio.setText("Descrição");

		tvcCfop = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		new TableViewerColumnSorter(tvcCfop) {
			@Override
			protected Object getValue(Object o) {
				// The CFOP key reads the code from getCfop directly, and a null code sorts as "".
				String cfop = ((TributacaoPorNCM) o).getCfop().getCodigo();
				if (cfop != null) {
					return cfop;
				}
				return "";
			}

		};
		tvcCfop.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TributacaoPorNCM) element).getCfop().getCodigo();
			}
		});
		tblclmnCfop = tvcCfop.getColumn();
		tcl_composite.setColumnData(tblclmnCfop, new ColumnPixelData(102, true, true));
		tblclmnCfop.setText("CFOP");

		tvcAliIcms = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		// The ICMS, IPI, PIS, IBPT and base-reduction columns have no sorter, so clicking their
		// headers does not reorder the rows.
		tvcAliIcms.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaIcms = ((TributacaoPorNCM) element).getAliquotaIcms();
				// NumberFormat.getNumberInstance follows the default locale and keeps at most
				// three fraction digits. For example, 12.3456 under a Brazilian locale shows as
				// "12,346", and 18 shows as "18".
				return NumberFormat.getNumberInstance().format(aliquotaIcms);
			}
		});
		tblclmnAliIcms = tvcAliIcms.getColumn();
		tcl_composite.setColumnData(tblclmnAliIcms, new ColumnPixelData(85, true, true));
		tblclmnAliIcms.setText("Ali. ICMS");

		tvcAliIpi = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		tvcAliIpi.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaIpi = ((TributacaoPorNCM) element).getAliquotaIpi();
				// A null IPI rate shows as an empty cell, which the ICMS column above does not
				// check for.
				if (aliquotaIpi != null) {
					return NumberFormat.getNumberInstance().format(aliquotaIpi);
				}
				return "";
			}
		});
		tblclmnAliIpi = tvcAliIpi.getColumn();
		tcl_composite.setColumnData(tblclmnAliIpi, new ColumnPixelData(85, true, true));
		tblclmnAliIpi.setText("Ali. IPI");

		tvcAliPisCofins = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		tvcAliPisCofins.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Only the PIS rate is shown here. The COFINS rate on the same object is not
				// displayed in any column.
				BigDecimal ali = ((TributacaoPorNCM) element).getAliquotaPis();
				if (ali != null) {
					return NumberFormat.getNumberInstance().format(ali);
				}
				return "";
			}
		});
		tblclmnAliPiscofins = tvcAliPisCofins.getColumn();
		tcl_composite.setColumnData(tblclmnAliPiscofins, new ColumnPixelData(85, true, true));
		tblclmnAliPiscofins.setText("Ali. PIS");

		tvcAliquotaIbpt = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		tvcAliquotaIbpt.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				BigDecimal ali = ((TributacaoPorNCM) element).getAliquotaIbpt();
				if (ali != null) {
					return NumberFormat.getNumberInstance().format(ali);
				}
				return "";
			}
		});
		tblclmnAliIbpt = tvcAliquotaIbpt.getColumn();
		tcl_composite.setColumnData(tblclmnAliIbpt, new ColumnPixelData(85, true, true));
		tblclmnAliIbpt.setText("Ali. IBPT");

		tvcCstIcms = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		new TableViewerColumnSorter(tvcCstIcms) {
			@Override
			protected Object getValue(Object o) {
				// The CST sort keys and labels read the code from the "usual" CST objects. A null
				// code becomes "" in both the sorter and the label, so the two stay consistent.
				String icms = ((TributacaoPorNCM) o).getCstIcmsUsual().getCodigo();
				if (icms != null) {
					return icms;
				}
				return "";
			}

		};
		tvcCstIcms.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String ncm = ((TributacaoPorNCM) element).getCstIcmsUsual().getCodigo();
				if (ncm != null) {
					return ncm;
				} else {
					return "";
				}
			}
		});
		tblclmnCstIcms = tvcCstIcms.getColumn();
		tcl_composite.setColumnData(tblclmnCstIcms, new ColumnPixelData(63, true, true));
		tblclmnCstIcms.setText("CST ICMS");

		tvcCSTIPI = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		new TableViewerColumnSorter(tvcCSTIPI) {
			@Override
			protected Object getValue(Object o) {
				String ipi = ((TributacaoPorNCM) o).getCstIpiUsual().getCodigo();
				if (ipi != null) {
					return ipi;
				}
				return "";
			}

		};
		tvcCSTIPI.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String ipi = ((TributacaoPorNCM) element).getCstIpiUsual().getCodigo();
				if (ipi != null) {
					return ipi;
				} else {
					return "";
				}

			}
		});
		tblclmnCSTIPI = tvcCSTIPI.getColumn();
		tcl_composite.setColumnData(tblclmnCSTIPI, new ColumnPixelData(61, true, true));
		tblclmnCSTIPI.setText("CST IPI");

		tvcCstPisCofins = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		new TableViewerColumnSorter(tvcCstPisCofins) {
			@Override
			protected Object getValue(Object o) {
				String pisCofins = ((TributacaoPorNCM) o).getCstPisCofinsUsual().getCodigo();
				if (pisCofins != null) {
					return pisCofins;
				}
				return "";
			}

		};
		tvcCstPisCofins.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String pisCofins = ((TributacaoPorNCM) element).getCstPisCofinsUsual().getCodigo();
				if (pisCofins != null) {
					return pisCofins;
				} else {
					return "";
				}
			}
		});
		tblclmnCSTPiscofins = tvcCstPisCofins.getColumn();
		// Pixel widths set through ColumnPixelData are resizable, and the second flag asks the
		// layout to add room for the sort indicator in the header.
		tcl_composite.setColumnData(tblclmnCSTPiscofins, new ColumnPixelData(150, true, true));
		tblclmnCSTPiscofins.setText("CST PIS/COFINS");

		// The context menu belongs to the table, so it acts on the viewer's current selection:
		// duplicate, a separator, then delete.
		Menu menu = new Menu(tableNcms);
		tableNcms.setMenu(menu);

		mntmduplicarNCM = new MenuItem(menu, SWT.NONE);
		mntmduplicarNCM.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from SelectionHelper means nothing usable is selected, and the
				// action is then ignored.
				TributacaoPorNCM ncm = (TributacaoPorNCM) SelectionHelper
						.getObject(tvNcmsParametrizados.getSelection());
				if (ncm == null)
					return;

				// The editor gets a fresh copy from duplicaParametro, not the selected row, so
				// edits made there are kept apart from the source parameter.
				ParametrosNCMEditorInput input = new ParametrosNCMEditorInput(duplicaParametro(ncm));

				VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");

			}
		});
		mntmduplicarNCM.setText("Duplicar NCM (Novo)");
		mntmduplicarNCM.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmExcluir = new MenuItem(menu, SWT.NONE);
		mntmExcluir.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TributacaoPorNCM tributacaoPorNCM = (TributacaoPorNCM) SelectionHelper
						.getObject(tvNcmsParametrizados.getSelection());
				if (tributacaoPorNCM == null)
					return;

				// Nothing is removed unless the user confirms. The parameter is handed to the
				// service first because remove takes no argument and acts on that stored value.
				if (MessageHelper.openConfirm("Deseja realmente remover a parametrização de ncm?")) {
					servico.setTributacaoPorNCM(tributacaoPorNCM);

					try {
						servico.remove();
						NotifierHelper.notifySuccess("Removida com sucesso",
								"Parametrização de NCM removida com sucesso");
						// Reloads the list through setFocus so the removed row disappears. This
						// runs only when remove returns normally.
						setFocus();
					} catch (Exception ex) {
						// On failure the error is logged with its stack trace and also shown to
						// the user, and the list is not reloaded.
						log.error("Ocorreu um erro ao remover a paramtrização " + ex.getMessage(), ex);
						MessageHelper.openErrorStatus("Ocorreu um erro ao remover a paramtrização ", ex.getMessage(),
								ExceptionHelper.getStackTrace(ex));
					}

				}
			}
		});
		mntmExcluir.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluir.setText("Excluir");

		// Created after the menu but still the last table column, because viewer columns are
		// appended in the order they are created.
		tvcReducaoBaseCalculo = new TableViewerColumn(tvNcmsParametrizados, SWT.NONE);
		tblclmnReducaoBase = tvcReducaoBaseCalculo.getColumn();
		tvcReducaoBaseCalculo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal aliquotaIcms = ((TributacaoPorNCM) element).getReducaoBaseCalculo();
				if (aliquotaIcms != null)
					return NumberFormat.getNumberInstance().format(aliquotaIcms);
				return "";

			}
		});
		tcl_composite.setColumnData(tblclmnReducaoBase, new ColumnPixelData(150, true, true));
		tblclmnReducaoBase.setText("Redução da base");

		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionParametrizarNovo);
		// update(true) forces the form toolbar to rebuild so the two actions added just above
		// appear.
		frmNewForm.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// Every focus gain runs a full reload from the service. Changes saved in an editor
		// therefore show up when the user returns to this view, at the cost of one findAll per
		// activation.
		actionAtualizar.run();
	}

	/**
	 * Builds a new TributacaoPorNCM by setting each listed property from the source through its
	 * getter and setter. The id is set to null explicitly, so the copy does not carry the source's
	 * identity. A property not listed here keeps whatever value a new instance starts with.
	 */
	public TributacaoPorNCM duplicaParametro(TributacaoPorNCM ncm) {
		TributacaoPorNCM parametroDuplicado = new TributacaoPorNCM();

		parametroDuplicado.setAliquotaCofins(ncm.getAliquotaCofins());
		parametroDuplicado.setAliquotaCofinsPisDiferenciada(ncm.getAliquotaCofinsPisDiferenciada());
		parametroDuplicado.setAliquotaFcp(ncm.getAliquotaFcp());
		parametroDuplicado.setAliquotaIbpt(ncm.getAliquotaIbpt());
		parametroDuplicado.setAliquotaIcms(ncm.getAliquotaIcms());
		parametroDuplicado.setAliquotaIpi(ncm.getAliquotaIpi());
		parametroDuplicado.setAliquotaMva(ncm.getAliquotaMva());
		parametroDuplicado.setAliquotaPis(ncm.getAliquotaPis());
		parametroDuplicado.setCfop(ncm.getCfop());
		parametroDuplicado.setCstIcmsUsual(ncm.getCstIcmsUsual());
		parametroDuplicado.setCstIpiUsual(ncm.getCstIpiUsual());
		parametroDuplicado.setCstPisCofinsUsual(ncm.getCstPisCofinsUsual());
		parametroDuplicado.setEmpresa(ncm.getEmpresa());
		parametroDuplicado.setEstado(ncm.getEstado());
		parametroDuplicado.setExcecaoNcm(ncm.getExcecaoNcm());
		parametroDuplicado.setId(null);
		parametroDuplicado.setModalidadeBCST(ncm.getModalidadeBCST());
		parametroDuplicado.setNumeroNcm(ncm.getNumeroNcm());
		parametroDuplicado.setReducaoBaseCalculo(ncm.getReducaoBaseCalculo());
		parametroDuplicado.setTipoItem(ncm.getTipoItem());

		return parametroDuplicado;
	}
}
