package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.views.TableLabelProvider;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {
	
	/**
	 * The toolkit is bound to the default display, so this dialog must be built on the UI thread.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	private Table tableTabelasPreco;
	private MenuItem mntmDesfazerPadrao;
	
	private TableViewer tvTabelasPreco;
	
	private Text txtDataAlteracao;
	private Text txtDataCadastro;
	private Text txtEmpresa;
	private Text txtUsuarioAlteracao;
	private Text txtUsuarioCadastro;
	
	private Text txtAdicionarTabelasPreco;

	private TabFolder tabFolder;

	private void createTabFolderLog() {
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		Composite compositeLog = new Composite(tabFolder, SWT.NONE);
		tbtmLog.setControl(compositeLog);
		formToolkit.paintBordersFor(compositeLog);
		compositeLog.setLayout(new GridLayout(1, false));
		
		Section sctnLog = formToolkit.createSection(compositeLog, Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLogInfos = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLogInfos);
		sctnLog.setClient(compositeLogInfos);
		// Five columns make each row add up. Row one is label, date, label and user (span 2). Row
		// two has the same pattern. Row three is the label plus the company field (span 4), which
		// also totals 5. Changing a span requires rebalancing the rows.
		compositeLogInfos.setLayout(new GridLayout(5, false));
		
		Label lblDataCadastro = new Label(compositeLogInfos, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// Only the control of the formatted date helper is kept. Its value is read and written
		// through the Text.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLogInfos).getControl();
		// All log fields are disabled because they only display audit data and are not edited in
		// the dialog.
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 90;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		Label lblUsuarioCadastro = new Label(compositeLogInfos, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLogInfos, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlteracao = new Label(compositeLogInfos, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLogInfos).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		Label lblUsuarioAlteracao = new Label(compositeLogInfos, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLogInfos, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		GridData gd_txtUsuarioAlteracao = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtUsuarioAlteracao.widthHint = 265;
		txtUsuarioAlteracao.setLayoutData(gd_txtUsuarioAlteracao);
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		Label lblEmpresa = new Label(compositeLogInfos, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLogInfos, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(txtEmpresa, true, true);
	}

	private void createTabFolderTabelaPreco() {
		TabItem tbtmTabelasPreco = null;
		// The price-table tab is built only when the logged company has preferences and they
		// enable price tables. Otherwise this method creates nothing, and tvTabelasPreco,
		// tableTabelasPreco, txtAdicionarTabelasPreco and mntmDesfazerPadrao stay null, so any
		// other use of them must allow for that.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null &&
				PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			
			tbtmTabelasPreco = new TabItem(tabFolder, SWT.NONE);
			tbtmTabelasPreco.setText("Tabelas de Preço");
			tbtmTabelasPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
		}
		
		if(tbtmTabelasPreco != null) {
			GridData gdSctnTabelasPreco = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gdSctnTabelasPreco.widthHint = 397;
			Section sctnTabelaPreco = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			// The section is created directly on the TabFolder because a tab item's control must
			// be a child of the folder.
			tbtmTabelasPreco.setControl(sctnTabelaPreco);
			
			sctnTabelaPreco.setLayoutData(gdSctnTabelasPreco);
			formToolkit.paintBordersFor(sctnTabelaPreco);
			sctnTabelaPreco.setText("Tabelas de Preço");
			
			Composite compositeTabelaPreco = formToolkit.createComposite(sctnTabelaPreco, SWT.NONE);
			formToolkit.paintBordersFor(compositeTabelaPreco);
			sctnTabelaPreco.setClient(compositeTabelaPreco);
			compositeTabelaPreco.setLayout(new GridLayout(6, false));
			
			txtAdicionarTabelasPreco = new Text(compositeTabelaPreco, SWT.BORDER);
			GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
			gdtext.widthHint = 258;
			txtAdicionarTabelasPreco.setLayoutData(gdtext);
			txtAdicionarTabelasPreco.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// A lookup is triggered only when Enter or Tab is released in the field. Other
					// keys only edit the text.
					if(e.character == SWT.CR || e.character == SWT.TAB) {
						// Empty input is ignored, so no lookup and no error message happen.
						if(txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
							TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
							
							// A null result from findByCodigo is reported as a table that is
							// either not registered or deactivated. Nothing is added in that case.
							if(tabela == null) {
								NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
							} else {
								adicionarTabela(tabela);
							}
							
							// The text is selected after each attempt, whether it succeeded or
							// not, so the next code typed replaces it.
							txtAdicionarTabelasPreco.selectAll();
						}
					}
				}
			});
			formToolkit.adapt(txtAdicionarTabelasPreco, true, true);
			
			Button btnBuscarTabelasPreco = new Button(compositeTabelaPreco, SWT.NONE);
			formToolkit.adapt(btnBuscarTabelasPreco, true, true);
			btnBuscarTabelasPreco.setText("");
			btnBuscarTabelasPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The search lists only the price tables of the logged company.
					TabelaPreco selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
							serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
					
					// When no table comes back from the selection dialog, nothing is added.
					if(selecionado != null)
						adicionarTabela(selecionado);
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			// empty cells to complete the grid row
			new Label(compositeTabelaPreco, SWT.NONE);
			new Label(compositeTabelaPreco, SWT.NONE);
			new Label(compositeTabelaPreco, SWT.NONE);
			
			Composite compositeTabelaPrecoTv = new Composite(compositeTabelaPreco, SWT.NONE);
			compositeTabelaPrecoTv.setLayout(new GridLayout(1, false));
			GridData gd_compositeTabelaPreco = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
			// The table composite spans all 6 columns so it starts on its own row beneath the
			// input controls.
			gd_compositeTabelaPreco.horizontalSpan = 6;
			gd_compositeTabelaPreco.widthHint = 1330;
			compositeTabelaPrecoTv.setLayoutData(gd_compositeTabelaPreco);
			formToolkit.paintBordersFor(compositeTabelaPrecoTv);
			
			tvTabelasPreco = new TableViewer(compositeTabelaPrecoTv, SWT.BORDER | SWT.FULL_SELECTION);
			tableTabelasPreco = tvTabelasPreco.getTable();
			GridData gd_tableTabelaPreco = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 3);
			gd_tableTabelaPreco.widthHint = 900;
			tableTabelasPreco.setLayoutData(gd_tableTabelaPreco);
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);
			formToolkit.paintBordersFor(tableTabelasPreco);
			tvTabelasPreco.setLabelProvider(new TableLabelProvider());
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			atualizarDadosTable(tvTabelasPreco, tableTabelasPreco, viewModel.getClienteFornecedor().getCliforTabelasPreco());
			
			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
				// Only the default table shows the green marker in the code column. Other rows
				// have no image.
				public Image getImage(Object element) {
					ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					// getPadrao() is used as a boolean condition, so a null value here would throw
					// while the row is rendered.
					if(tabela.getPadrao()) {
						String path = Cores.GREEN.getPath16(); 
						return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
					}
					return null;
				}
				@Override
				public String getText(Object element) {
					ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					return tabela.getTabelaPreco().getCodigo();
				}
			});
			TableColumn tblclmnCodigo = tvcCodigo.getColumn();
			tblclmnCodigo.setAlignment(SWT.CENTER);
			// The column widths, 270 + 1045 = 1315, fit within the 1330 width hint of the
			// enclosing composite.
			tblclmnCodigo.setWidth(270);
			tblclmnCodigo.setText("Código");

			TableViewerColumn tvcNomeTabela = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcNomeTabela.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					return tabela.getTabelaPreco().getNome();
				}
			});
			TableColumn tblclmnNomeTabela = tvcNomeTabela.getColumn();
			tblclmnNomeTabela.setWidth(1045);
			tblclmnNomeTabela.setText("Nome");
			
			// The viewer's input is the live list from the view model. Edits made through the menu
			// items change the entity directly rather than a separate model.
			tvTabelasPreco.setInput(viewModel.getClienteFornecedor().getCliforTabelasPreco());
			
			Menu menuTabelasPreco = new Menu(tableTabelasPreco);
			tableTabelasPreco.setMenu(menuTabelasPreco);
			
			MenuItem mntmPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao =  (IStructuredSelection) tvTabelasPreco.getSelection();
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
					} else {
						// Every entry is cleared before the selected one is marked, so at most one
						// table in the list is the default. Marking without this loop would leave
						// several defaults.
						for(ClienteFornecedorTabelaPreco tabela : viewModel.getClienteFornecedor().getCliforTabelasPreco()) {
							tabela.setPadrao(false);
						}
						
						ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
						selecionada.setPadrao(true);
						tvTabelasPreco.refresh();
					}
				}
			});
			mntmPadrao.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
			mntmPadrao.setText("Tornar tabela padrão");
			
			mntmDesfazerPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmDesfazerPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the first selected element is unmarked. The other entries keep their
					// default flag.
					IStructuredSelection selecao =  (IStructuredSelection) tvTabelasPreco.getSelection();
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
					} else {
						// Unmarking can leave the client with no default table at all.
						ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
						selecionada.setPadrao(false);
						
						tvTabelasPreco.refresh();
					}
				}
			});
			mntmDesfazerPadrao.setImage(ImageEnum.ICONE_CANCELAR.getImage());
			mntmDesfazerPadrao.setText("Desmarcar como tabela padrão");
			
			MenuItem mntmRemover = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmRemover.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao =  (IStructuredSelection) tvTabelasPreco.getSelection();
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
					} else {
						ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
						// The entry is removed from the client's own list, the same object passed
						// to setInput, so refresh() is enough to show the change. Nothing is
						// copied into the viewer.
						viewModel.getClienteFornecedor().getCliforTabelasPreco().remove(selecionada);
						
						tvTabelasPreco.refresh();
					}
				}
			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
		}
	}
}
