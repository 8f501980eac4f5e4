/*
 * Lists carriers (Transportador) and vehicles (Veiculo) in two tabs of one Eclipse view, sharing a
 * single search box and a toolbar whose actions follow the selected tab: index 0 means the carrier
 * table, any other index the vehicle table. Carriers are created and edited in an editor, while
 * vehicles are created and edited through VeiculoDialog and saved through a VeiculoViewModel. Each
 * table has its own filter, fed from the same text field, and reloads go through
 * actionAtualizarLista, which setFocus also runs. The actions are created in the constructor but
 * read tabFolder and the viewers, which exist only after createPartControl.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TransportadorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.VeiculoViewModel;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.dialogs.VeiculoDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.TransportadorEditorInput;
import br.com.velvonor.ecf.telas.filtros.TransportadorFilter;
import br.com.velvonor.ecf.telas.filtros.VeiculoFilter;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class TransportadoresView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TransportadorViewModel viewModel = new TransportadorViewModel();
	/**
	 * Both filters are built when the fields are initialised, so they exist before
	 * createPartControl adds them to their viewers.
	 */
	private TransportadorFilter tfilter = new TransportadorFilter();
	private VeiculoFilter vFilter = new VeiculoFilter();

	private Text txtBusca;
	private Table tableFornecedores;
	/**
	 * Viewer for the carrier tab; its input is set only by actionAtualizarLista.
	 */
	private TableViewer tvFornecedores;
	private Action actionAtualizarLista;
	private Action actionInserirNovo;
	private TabFolder tabFolder;
	private TableViewer tvVeiculos;

	public TransportadoresView() {
		createActions();
	}

	private void createActions() {
		
		this.actionAtualizarLista = new Action("Atualizar lista de fornecedores") {
			@Override
			public void run() {
				// Reloads only the table of the visible tab; the other table keeps its last input
				// until it is visible during a reload.
				if (tabFolder.getSelectionIndex() == 0) {
					tvFornecedores.setInput(viewModel.findAll());
					tvFornecedores.refresh();
				} else {
					tvVeiculos.setInput(viewModel.findAllVeiculos());
					tvVeiculos.refresh();
				}
			}
		};
		
		this.actionAtualizarLista.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

		this.actionInserirNovo = new Action("Inserir novo transportador") {
			public void run() {
				// Does nothing while tabFolder is still null, that is before createPartControl has
				// run.
				if(tabFolder != null) {
					if(tabFolder.getSelectionIndex() == 0) {
						// A TransportadorEditorInput built with no carrier is passed for a new
						// record; double-click passes the selected carrier instead.
						VelvonorEditor.abrirEditor(new TransportadorEditorInput(), "br.com.velvonor.nfe.transportadorEditor");
					} else {
						VeiculoDialog vd = new VeiculoDialog();
						// On OK a new VeiculoViewModel saves the dialog's vehicle; the success
						// notice appears only for an OK status, but the list reloads in either
						// case.
						if(vd.open() == IDialogConstants.OK_ID) {
							VeiculoViewModel veiculoViewModel = new VeiculoViewModel();
							veiculoViewModel.setVeiculo(vd.getVeiculo());
							if(veiculoViewModel.salvarRegistro().isOK()) {
								NotifierHelper.notifySuccess("Salvo com sucesso", "O veículo foi salvo com sucesso.");
							}
							actionAtualizarLista.run();
						}
					}
				}
			}
		};
		
		this.actionInserirNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = this.formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("transportadora/transp32.png"));
		this.formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Transportadores");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblBusca = new Label(frmNewForm.getBody(), SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,1, 1));
		this.formToolkit.adapt(lblBusca, true, true);
		lblBusca.setText("Busca");

		this.txtBusca = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH);
		this.txtBusca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The text goes only to the filter of the visible tab, so the other tab keeps
				// whatever text it last received until the user types while it is shown.
				if(tabFolder.getSelectionIndex() == 0) {
					tfilter.setSearchText(txtBusca.getText());
					tvFornecedores.refresh();					
				} else {
					vFilter.setSearchText(txtBusca.getText());
					tvVeiculos.refresh();
				}
			}
		});
		this.txtBusca.setMessage("Filtro...");
		GridData gdtxtBusca = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtBusca.widthHint = 350;
		this.txtBusca.setLayoutData(gdtxtBusca);
		this.formToolkit.adapt(this.txtBusca, true, true);

		this.tabFolder = new TabFolder(frmNewForm.getBody(), SWT.NONE);
		this.tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.formToolkit.adapt(this.tabFolder);
		this.formToolkit.paintBordersFor(this.tabFolder);

		TabItem tbtmTransportadores = new TabItem(this.tabFolder, SWT.NONE);
		tbtmTransportadores.setText("Transportadores");
		tbtmTransportadores.setImage(ImageCache.getImage("transportadora/transp16.png"));

		Composite compositeTransportadores = this.formToolkit.createComposite(this.tabFolder, SWT.NONE);
		tbtmTransportadores.setControl(compositeTransportadores);
		this.formToolkit.paintBordersFor(compositeTransportadores);
		compositeTransportadores.setLayout(new GridLayout(1, false));

		// Without SWT.MULTI only one carrier can be selected at a time.
		this.tvFornecedores = new TableViewer(compositeTransportadores, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvFornecedores.addFilter(tfilter);
		this.tvFornecedores.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				// Reads the selection from the event and returns when nothing is selected, then
				// opens the editor on that carrier.
				Transportador selecionado = (Transportador) SelectionHelper.getObject(event.getSelection());
				if(selecionado == null) return;
				VelvonorEditor.abrirEditor(new TransportadorEditorInput(selecionado), "br.com.velvonor.nfe.transportadorEditor");
			}
		});
		
		this.tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
		this.tableFornecedores = this.tvFornecedores.getTable();
		this.tableFornecedores.setToolTipText("Dê um duplo clique para editar");
		this.tableFornecedores.setLinesVisible(true);
		this.tableFornecedores.setHeaderVisible(true);
		this.tableFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.formToolkit.paintBordersFor(this.tableFornecedores);

		TableViewerColumn tvcNomeFantasia = new TableViewerColumn(this.tvFornecedores, SWT.NONE);
		new TableViewerColumnSorter(tvcNomeFantasia) {
			protected Object getValue(Object o) {
				return ((Transportador) o).getNomeFantasia();
			}
		};
		
		tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((Transportador) element).getNomeFantasia();
			}
		});
		
		TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
		tblclmnNomeFantasia.setWidth(168);
		tblclmnNomeFantasia.setText("Nome (fantasia)");

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(this.tvFornecedores, SWT.NONE);
		new TableViewerColumnSorter(tvcRazaoSocial) {
			protected Object getValue(Object o) {
				return ((Transportador) o).getRazaoSocial();
			}
		};
		
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((Transportador) element).getRazaoSocial();
			}
		});
		
		TableColumn tblclmnRazoSocial = tvcRazaoSocial.getColumn();
		tblclmnRazoSocial.setWidth(196);
		tblclmnRazoSocial.setText("Razão social");

		TableViewerColumn tvcCnpj = new TableViewerColumn(this.tvFornecedores, SWT.NONE);
		tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				String cnpj = ((Transportador) element).getCnpj();
				// Strips dots, hyphens and slashes, then picks a mask by digit count: 11 digits
				// use the 999.999.999-99 mask, 14 digits the 99.999.999/9999-99 mask, and any
				// other length is shown stripped and unmasked. For example "12.345.678/0001-90"
				// becomes "12345678000190", has 14 digits, and is formatted with the second mask.
				// A null value from getCnpj would throw here.
				String limpo = cnpj.replace(".", "").replace("-", "").replace("/", "");

				int length = limpo.length();

				if (length == 11) {
					return FormatterHelper.formatStringToMask("999.999.999-99", limpo);
				} else if (length == 14) {
					return FormatterHelper.formatStringToMask("99.999.999/9999-99", limpo);
				}
				return limpo;
			}
		});
		TableColumn tblclmnCnpj = tvcCnpj.getColumn();
		// Unlike the table in TipoView, these columns get fixed widths through setWidth, with no
		// TableColumnLayout.
		tblclmnCnpj.setWidth(204);
		tblclmnCnpj.setText("CNPJ");
		
		TabItem tbtmVeiculos = new TabItem(this.tabFolder, SWT.NONE);
		tbtmVeiculos.setText("Veículos");

		tbtmVeiculos.setImage(ResourceManager.getPluginImage("transportadora/truck16.png"));

		Composite compositeVeiculos = this.formToolkit.createComposite(this.tabFolder, SWT.NONE);
		tbtmVeiculos.setControl(compositeVeiculos);
		this.formToolkit.paintBordersFor(compositeVeiculos);
		compositeVeiculos.setLayout(new GridLayout(1, false));

		this.tvVeiculos = new TableViewer(compositeVeiculos, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvVeiculos.addFilter(vFilter);
		Table tableVeiculos = this.tvVeiculos.getTable();
		// Vehicle editing uses a mouse double-click listener on the table and reads the viewer's
		// current selection; an empty selection does nothing.
		tableVeiculos.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Veiculo v = (Veiculo) SelectionHelper.getObject(tvVeiculos.getSelection());
				if (v != null) {
					// The dialog receives the vehicle and its carrier; on OK the result is saved
					// with salvar and the list reloads, with no notification on this path.
					VeiculoDialog vd = new VeiculoDialog(v, v.getTransportador());
					if(vd.open() == IDialogConstants.OK_ID) {
						new VeiculoViewModel().salvar(vd.getVeiculo());
						actionAtualizarLista.run();
					}
				}
			}
		});
		tableVeiculos.setHeaderVisible(true);
		tableVeiculos.setLinesVisible(true);
		tableVeiculos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.tvVeiculos.setContentProvider(ArrayContentProvider.getInstance());
		this.formToolkit.paintBordersFor(tableVeiculos);

		TableViewerColumn tcvAntt = new TableViewerColumn(this.tvVeiculos, SWT.NONE);
		tcvAntt.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The label providers return an empty string for a null element.
				return element == null ? "" : ((Veiculo) element).getCodigoAntt();
			}
		});
		TableColumn tblcmANTT = tcvAntt.getColumn();
		tblcmANTT.setWidth(100);
		tblcmANTT.setText("ANTT");

		TableViewerColumn tvcPlaca = new TableViewerColumn(this.tvVeiculos, SWT.NONE);
		tvcPlaca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return element == null ? "" : ((Veiculo) element).getPlaca();
			}
		});
		TableColumn tblcmPlaca = tvcPlaca.getColumn();
		tblcmPlaca.setWidth(100);
		tblcmPlaca.setText("Placa");
		
		TableViewerColumn tvcMunicipio = new TableViewerColumn(this.tvVeiculos, SWT.NONE);
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Expects every vehicle to have a municipality, since getMunicipio() is
				// dereferenced without a check.
				return element != null ? ((Veiculo) element).getMunicipio().getMunicipioSiglaEstado(): "";
			}
		});
		TableColumn tblcmMunicipio = tvcMunicipio.getColumn();
		tblcmMunicipio.setWidth(100);
		tblcmMunicipio.setText("Município");
		// Fills the vehicle tab once at creation through a separate TransportadorViewModel; the
		// carrier tab stays empty until actionAtualizarLista runs while tab 0 is selected, for
		// example from setFocus.
		this.tvVeiculos.setInput(new TransportadorViewModel().findAllVeiculos());

		frmNewForm.getToolBarManager().add(this.actionAtualizarLista);
		frmNewForm.getToolBarManager().add(this.actionInserirNovo);

		frmNewForm.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// Reloads only the selected tab each time the view gets focus.
		this.actionAtualizarLista.run();
	}
}
