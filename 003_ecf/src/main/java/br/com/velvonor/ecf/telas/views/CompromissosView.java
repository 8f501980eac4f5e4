package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CompromissoService;
import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.CompromissoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.filtros.CompromissoFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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

public class CompromissosView extends ViewPart {

	/**
	 * Identifier under which the workbench registers this view; it must match the id used where
	 * the view is declared and opened.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.CompromissosView"; //$NON-NLS-1$
	
	/**
	 * Single service instance shared by the refresh action, the period search and both selection
	 * handlers for loading appointments by period, all appointments, or one by id.
	 */
	private CompromissoService 				service		= new CompromissoService();
	/**
	 * Toolkit bound to the default display that creates and styles every widget of the form; views
	 * that create one usually dispose it when the part is disposed.
	 */
	private final FormToolkit 				formToolkit = new FormToolkit(Display.getDefault());	
	private Table 							tableCompromissos;
	private Action 							actionAtualizar;
	private TableViewer 					tvCompromissos;
	private Text 							txtFiltro;
	/**
	 * Filter instance shared by two widgets: the search text writes its search text and the table
	 * viewer applies it on each refresh, so both must keep this same object.
	 */
	private CompromissoFilter 				filtro		= new CompromissoFilter();
	private DateChooserComboAdapter 		dtInicial;
	private DateChooserComboAdapter 		dtFinal;
	/**
	 * Last values read from the two date pickers by setarData; both the refresh action and the
	 * period search read these fields right after calling it.
	 */
	private Date 							dataInicial;
	private Date 							dataFinal;	
	/**
	 * Context-menu entry whose enabled state the table's selection listener toggles, depending on
	 * whether the selected appointment has a service order.
	 */
	private MenuItem 						mntmAbrirOrdemServico;
	private Action							actAdd;
	
	
	/**
	 * Builds the two toolbar actions; createPartControl calls it after the table viewer exists and
	 * before the actions are added to the toolbar.
	 */
	private void createActions() {
		this.actionAtualizar = new Action("Atualizar") { //$NON-NLS-1$
			@Override
			public void run() {
				setarData();
				// Refresh uses the period only when both dates are set; if either picker is empty
				// it loads every appointment instead of showing an error, unlike buscarPorPeriodo.
				if (dataInicial != null && dataFinal != null) {
					tvCompromissos.setInput(service.findAllPeriodo(dataInicial, dataFinal));
				} else {
					tvCompromissos.setInput(service.findAll());
				}
				
				tvCompromissos.refresh();
			}
		};
		this.actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Opens the appointment dialog on a new, empty appointment; after the dialog returns, the
		// list is reloaded for the chosen period so a saved entry shows up.
		this.actAdd = new  Action("Cadastrar compromisso"){
			@Override
			public void run() {
				CompromissoDialog comp = new CompromissoDialog(new Compromisso());
				comp.open();
				
				// Reloads by period rather than refreshing, because the new appointment is not yet
				// in the viewer's input; with no period set this shows the error notice instead.
				buscarPorPeriodo();
			}
		};
		actAdd.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/plus16.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmCompromissos = formToolkit.createForm(container);
		frmCompromissos.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/agenda/compromisso32.png")); //$NON-NLS-1$ //$NON-NLS-2$
		formToolkit.paintBordersFor(frmCompromissos);
		frmCompromissos.setText("Gerenciar compromissos"); //$NON-NLS-1$
		// Five columns match the widest row: label, start picker, "à" label, end picker and search
		// button; the filter text and the table span the remaining cells.
		frmCompromissos.getBody().setLayout(new GridLayout(5, false));
		
		Label lblBuscar = new Label(frmCompromissos.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar"); //$NON-NLS-1$
		
		// The initial text is cleared at once, so only the hint message shows while the field is
		// empty.
		this.txtFiltro = formToolkit.createText(frmCompromissos.getBody(), "New Text", SWT.NONE); //$NON-NLS-1$
		txtFiltro.setText(""); //$NON-NLS-1$
		txtFiltro.setMessage("Filtro..."); //$NON-NLS-1$
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.TOP, false, false, 4, 1);
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		// Each keystroke stores the text in the shared filter and refreshes the viewer, which
		// filters the current input again without calling the service.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				//aplicando o filtro
				filtro.setSearchText(txtFiltro.getText());
				
				//atualizando a tabela
				tvCompromissos.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		Label lblData = new Label(frmCompromissos.getBody(), SWT.NONE);
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Período"); //$NON-NLS-1$
		
		this.dtInicial = new DateChooserComboAdapter(frmCompromissos.getBody(), SWT.BORDER);
		GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtInicial.widthHint = 90;
		this.dtInicial.setLayoutData(gd_dtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		
		Label label = new Label(frmCompromissos.getBody(), SWT.NONE);
		formToolkit.adapt(label, true, true);
		label.setText("à"); //$NON-NLS-1$
		
		this.dtFinal = new DateChooserComboAdapter(frmCompromissos.getBody(), SWT.BORDER);
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFinal.widthHint = 90;
		this.dtFinal.setLayoutData(gd_dtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		
		Button btnBuscar = new Button(frmCompromissos.getBody(), SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPorPeriodo();
			}

		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar"); //$NON-NLS-1$
		
		// Full-row selection so a click anywhere on a row selects the appointment used by
		// double-click and the context menu.
		this.tvCompromissos = new TableViewer(frmCompromissos.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvCompromissos.addFilter(filtro);
		tvCompromissos.setContentProvider(ArrayContentProvider.getInstance());
		// Runs on every selection change and enables the service-order menu entry only for
		// appointments that have an order; an empty selection returns early and leaves the entry
		// as it was.
		tvCompromissos.addSelectionChangedListener(event -> {
			
			List<Object[]> objects = SelectionHelper.getObjects(tvCompromissos.getSelection());
			if (objects == null || objects.isEmpty()) {
				return;
			}
			
			// Extracts the id from the selection's text form by taking the characters after the
			// first "id=" up to the first comma in the whole string; for text like "[id=42,
			// data=...]" this yields "42", which is then parsed and reloaded from the service.
			String idCompromissoSelecionado = objects.toString().substring(objects.toString().indexOf("id=") + 3, objects.toString().indexOf(",")); //$NON-NLS-1$ //$NON-NLS-2$
			Compromisso compromisso = service.find(Long.parseLong(idCompromissoSelecionado));
			
			if (compromisso.getOrdemServico() != null) {
				mntmAbrirOrdemServico.setEnabled(true);
			} else {
				mntmAbrirOrdemServico.setEnabled(false);
			}
		});
		
		this.tableCompromissos = tvCompromissos.getTable();
		// Double-clicking edits the first selected appointment in place in the dialog; the table
		// is only refreshed afterwards, not reloaded, so it shows the edited object as it is in
		// memory.
		tableCompromissos.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selecao = (IStructuredSelection)tvCompromissos.getSelection();
				if(selecao.isEmpty())
					return;
				
				Compromisso orc = (Compromisso) selecao.getFirstElement();
				CompromissoDialog comp = new CompromissoDialog(orc);
				comp.open();
				
				tvCompromissos.refresh();
			}
		});
		tableCompromissos.setLinesVisible(true);
		tableCompromissos.setHeaderVisible(true);
		// The table spans all five grid columns and grabs the spare space in both directions, so
		// it fills the form body below the search row.
		GridData gd_tableCompromissos = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gd_tableCompromissos.widthHint = 795;
		tableCompromissos.setLayoutData(gd_tableCompromissos);
		formToolkit.paintBordersFor(tableCompromissos);
		
		// Every column follows the same pattern: a sorter that reads the value to compare, a label
		// provider for the text, and the appointment's own color as foreground, so a whole row
		// shares one color.
		TableViewerColumn tvcCodigo = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Compromisso)o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				// A missing code shows an empty cell instead of failing.
				return (compromisso.getCodigo()!=null?compromisso.getCodigo().toString():""); //$NON-NLS-1$
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tcCodigo = tvcCodigo.getColumn();
		tcCodigo.setWidth(61);
		tcCodigo.setText("Código"); //$NON-NLS-1$
		
		TableViewerColumn tvcData = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcData) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Compromisso)o).getData();
			}
		};
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return FormatterHelper.formatDate(compromisso.getData());
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(84);
		tblclmnData.setText("Data"); //$NON-NLS-1$
		
		TableViewerColumn tvcHora = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcHora) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Compromisso)o).getHora();
			}
		};
		tvcHora.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return FormatterHelper.formatHour(compromisso.getHora());
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tblclmnHora = tvcHora.getColumn();
		tblclmnHora.setWidth(59);
		tblclmnHora.setText("Hora"); //$NON-NLS-1$
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Compromisso)o).getMensagem();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getMensagem();
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tblclmnClientefornecedor = tvcDescricao.getColumn();
		tblclmnClientefornecedor.setWidth(579);
		tblclmnClientefornecedor.setText("Descrição"); //$NON-NLS-1$
		
		TableViewerColumn tvcNumeroOS = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroOS) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Compromisso)o).getCodigo();
			}
		};
		tvcNumeroOS.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				// The service-order cell shows the order's toString text, or stays empty when the
				// appointment has none.
				return (compromisso.getOrdemServico() != null ? compromisso.getOrdemServico().toString() : ""); //$NON-NLS-1$
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tcNumOS = tvcNumeroOS.getColumn();
		tcNumOS.setWidth(61);
		tcNumOS.setText("N° O.S."); //$NON-NLS-1$
		
		TableViewerColumn tvcLembrar = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcLembrar) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Compromisso)o).getLembrar().toString();
			}
		};
		tvcLembrar.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				// Identity comparison with Boolean.TRUE, so only a true value shows "Sim"; null
				// and false both show "Não".
				return (compromisso.getLembrar() == Boolean.TRUE ? "Sim" : "Não"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tblclmnLembrar = tvcLembrar.getColumn();
		tblclmnLembrar.setWidth(67);
		tblclmnLembrar.setText("Lembrar"); //$NON-NLS-1$
		
		TableViewerColumn tvcResolvido = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcResolvido) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Compromisso)o).getResolvido().toString();
			}
		};
		tvcResolvido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return (compromisso.getResolvido() == Boolean.TRUE ? "Sim" : "Não"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tblclmnResolvido = tvcResolvido.getColumn();
		tblclmnResolvido.setWidth(67);
		tblclmnResolvido.setText("Resolvido"); //$NON-NLS-1$
		
		TableViewerColumn tvcUsuario = new TableViewerColumn(this.tvCompromissos, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuario) {
			
			@Override
			protected Object getValue(Object o) {
				// Both sort and label read the user name through the appointment's log, so each
				// row needs a log with a registering user.
				return ((Compromisso)o).getLog().getUsuarioCadastro().getUsuario();
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getLog().getUsuarioCadastro().getUsuario();
			}
			
			@Override
			public Color getForeground(Object element) {
				Compromisso compromisso = (Compromisso) element;
				return compromisso.getColor();
			}
		});
		TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(75);
		tblclmnUsuario.setText("Usuário"); //$NON-NLS-1$
		
		// Coluna: responsáveis pelo compromisso
	    TableViewerColumn tvcResponsavel = new TableViewerColumn(
	            this.tvCompromissos, SWT.NONE);

	    // Sorts by the list of responsible users itself rather than by the joined names shown in
	    // the cell.
	    new TableViewerColumnSorter(tvcResponsavel) {
	        @Override
	        protected Object getValue(Object o) {
	            Compromisso compromisso = (Compromisso) o;
	            return compromisso.getUsuarios();
	        }
	    };

	    tvcResponsavel.setLabelProvider(new ColumnLabelProvider() {

	        @Override
	        public String getText(Object element) {
	            Compromisso compromisso = (Compromisso) element;

	            // Joins the names with ", ", for example two users with names "Ana" and "Rui" give
	            // "Ana, Rui"; an empty list gives an empty cell.
	            List<Usuario> responsaveis = compromisso.getUsuarios();

	            return responsaveis.stream()
	                    .map(Usuario::getNome)
	                    .collect(Collectors.joining(", "));
	        }

	        @Override
	        public Color getForeground(Object element) {
	            Compromisso compromisso = (Compromisso) element;
	            return compromisso.getColor();
	        }
	    });

	    TableColumn tcResponsavel = tvcResponsavel.getColumn();
	    tcResponsavel.setWidth(150);
	    tcResponsavel.setText("Responsável");
		
		// The actions must exist before the toolbar below adds them.
		createActions();
		
		frmCompromissos.getToolBarManager().add(this.actAdd);
		frmCompromissos.getToolBarManager().add(this.actionAtualizar);
		// Forces the form's toolbar to rebuild so the two added actions appear.
		frmCompromissos.getToolBarManager().update(true);
		
		Menu menu = new Menu(tableCompromissos);
		tableCompromissos.setMenu(menu);
		
		// The menu item is created after the selection listener was registered; that listener only
		// runs on later user selections, by which time this field is set.
		mntmAbrirOrdemServico = new MenuItem(menu, SWT.NONE);
		mntmAbrirOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				List<Object[]> objects = SelectionHelper.getObjects(tvCompromissos.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				
				// Opens an order only for a single selected row; with several rows a warning is
				// shown and nothing opens.
				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma ordem de serviço!"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				
				// Same id extraction as the selection listener: text after the first "id=" up to
				// the first comma, parsed as a long and reloaded from the service.
				String idCompromissoSelecionado = objects.toString().substring(objects.toString().indexOf("id=") + 3, objects.toString().indexOf(",")); //$NON-NLS-1$ //$NON-NLS-2$
				Compromisso compromisso = service.find(Long.parseLong(idCompromissoSelecionado));
				
				if (compromisso.getOrdemServico() != null) {
					// A local order service shadows the appointment service field inside this
					// block.
					OrdemServicoService service = new OrdemServicoService();
					OrdemServico ordem = service.find(compromisso.getOrdemServico());
					
					// If the order lookup returns null, the editor still opens, but with an empty
					// order input.
					EditorHelper.abrirEditor( 
							ordem != null ? new OrdemServicoEditorInput(ordem) : new OrdemServicoEditorInput(), 
							"br.com.velvonor.ecf.telas.editors.OrdemServicoEditor"); //$NON-NLS-1$
				}

			}
		});
		mntmAbrirOrdemServico.setImage(ResourceManager.getPluginImage("ordemServico/orcamentoManutencao16.png")); //$NON-NLS-1$
		mntmAbrirOrdemServico.setText("Ordem de serviço"); //$NON-NLS-1$
		
		//Iniciando data
		setarData();
		
		//Forçando a atualização
		this.actionAtualizar.run();
		
	}
	
	
	/**
	 * Copies the current picker values into the date fields; callers must call it before reading
	 * dataInicial or dataFinal, otherwise they see stale dates.
	 */
	private void setarData() {
		 dataInicial = this.dtInicial.getValue();
		 dataFinal = this.dtFinal.getValue();
	}
	
	/**
	 * Reloads the table only when both dates are set, replacing the viewer input; otherwise it
	 * leaves the current rows and shows an error notice asking for the period.
	 */
	public void buscarPorPeriodo() {
		setarData();

		if (dataInicial != null && dataFinal != null) {
			tvCompromissos.setInput(service.findAllPeriodo(dataInicial, dataFinal));
			tvCompromissos.refresh();
		} else { 
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Each time the view gains focus it runs the period search again, so the list is reloaded and,
	 * with an empty period, the error notice appears.
	 */
	@Override
	public void setFocus() {	
		// syncExec runs the search on the display thread and waits for it, so the widget access
		// inside it happens on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				buscarPorPeriodo();
			}
		});
	}
}
