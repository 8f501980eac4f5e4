package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.views.TableLabelProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	private Button btnAdicionarEquipamento;
	private Button btnExcluirEquipamento;
	private Table tableEquipamentos;
	private TableViewer tvEquipamentos;
	private Text txtObservacao;
	private TabFolder tabFolder;
	private Button btnCondicionalNaoPermitido;

	private void createTabFolderEquipamentos() {
		TabItem tbtmEquipamentos = new TabItem(tabFolder, SWT.NONE);
		tbtmEquipamentos.setText("Equipamentos");
		tbtmEquipamentos.setImage(ResourceManager.getPluginImage("ordemServico/equipamentos16.png"));
		
		Composite compositeEquipamentos = new Composite(tabFolder, SWT.NONE);
		tbtmEquipamentos.setControl(compositeEquipamentos);
		formToolkit.paintBordersFor(compositeEquipamentos);
		compositeEquipamentos.setLayout(new GridLayout(1, false));
		
		Section sctnEquipamentos = formToolkit.createSection(compositeEquipamentos, Section.TITLE_BAR);
		sctnEquipamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		sctnEquipamentos.setText("Equipamentos");
		Composite compositeEquipamentosComBotoes = formToolkit.createComposite(sctnEquipamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeEquipamentosComBotoes);
		sctnEquipamentos.setClient(compositeEquipamentosComBotoes);
		compositeEquipamentosComBotoes.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeEquipamentosComBotoes);
		
		Composite compositeBotoes = new Composite(compositeEquipamentosComBotoes, SWT.NONE);
		// Right-aligned with grabbed horizontal space, so the buttons hug the right edge above the
		// table.
		compositeBotoes.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		GridLayout layoutBotoes = new GridLayout(2, false);
		layoutBotoes.marginWidth = 0;
		layoutBotoes.marginHeight = 0;
		layoutBotoes.marginRight = 5;
		layoutBotoes.horizontalSpacing = 5;
		compositeBotoes.setLayout(layoutBotoes);
		
		// Excluir is created before Adicionar, so in the two-column button grid remove appears
		// left of add. The setBounds values are overridden by the GridLayout and have no visible
		// effect.
		btnExcluirEquipamento = new Button(compositeBotoes, SWT.NONE);
		btnExcluirEquipamento.setBounds(1437, 0, 27, 27);
		btnExcluirEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final IStructuredSelection selecao = (IStructuredSelection) tvEquipamentos.getSelection();

				// With nothing selected the confirmation is never shown.
				if (selecao.isEmpty()) {
					return;
				}

				if (MessageHelper.openConfirm("Deseja remover o equipamento selecionado?")) {

					Equipamento equi = (Equipamento) selecao.getFirstElement();

					// The back-reference is cleared before removal so the equipment no longer
					// points at this record once it leaves the list; the contains check stops an
					// item not in the list from having its owner cleared.
					if (equi != null && viewModel.getClienteFornecedor().getEquipamentos().contains(equi)) {
						equi.setClienteFornecedor(null);
						viewModel.getClienteFornecedor().getEquipamentos().remove(equi);
						tvEquipamentos.refresh();
					}
				}
			}
		});
		btnExcluirEquipamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirEquipamento, true, true);
		
		btnAdicionarEquipamento = new Button(compositeBotoes, SWT.NONE);
		btnAdicionarEquipamento.setBounds(1465, 0, 27, 27);
		btnAdicionarEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Equipamento equipamento = DialogHelper.openEquipamentoSelecionDialog();

				// The contains check keeps the list free of duplicates, so picking an equipment
				// already linked to this record does nothing; only a new one gets its
				// back-reference set to this record before it joins the list.
				if (equipamento != null && !viewModel.getClienteFornecedor().getEquipamentos().contains(equipamento)) {
					equipamento.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getEquipamentos().add(equipamento);
					// atualizarDados runs before the refresh so the view model is updated before
					// the table redraws; removal skips this call and only refreshes.
					atualizarDados();
					tvEquipamentos.refresh();
				}
			}
		});
		btnAdicionarEquipamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarEquipamento, true, true);
		
		Composite compositeTabelaEquipamento = new Composite(compositeEquipamentosComBotoes, SWT.NONE);
		compositeTabelaEquipamento.setLayout(new GridLayout(1, false));
		// BEGINNING alignment keeps the table's composite at its preferred width instead of
		// stretching across the section, while it still fills vertically.
		compositeTabelaEquipamento.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
		formToolkit.paintBordersFor(compositeTabelaEquipamento);
		
		tvEquipamentos = new TableViewer(compositeTabelaEquipamento, SWT.FULL_SELECTION | SWT.BORDER);
		tableEquipamentos = tvEquipamentos.getTable();
		tableEquipamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableEquipamentos.setLinesVisible(true);
		tableEquipamentos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableEquipamentos);
		
		tvEquipamentos.setLabelProvider(new TableLabelProvider());
		tvEquipamentos.setContentProvider(ArrayContentProvider.getInstance());

		// Content is bound here before the columns exist; the refresh at the end of the method
		// renders rows once all four columns and their label providers are in place.
		atualizarDadosTable(tvEquipamentos, tableEquipamentos, viewModel.getClienteFornecedor().getEquipamentos());
		
		TableViewerColumn tvcIdentificacaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcIdentificacaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				// Each column returns null for a missing value and the viewer shows an empty cell;
				// the element is cast without a check, so the input must hold only Equipamento
				// objects.
				if (equip.getIdentificacao() != null) {
					return equip.getIdentificacao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnIdentificacaoEquip = tvcIdentificacaoEquipamento.getColumn();
		tblclmnIdentificacaoEquip.setWidth(200);
		tblclmnIdentificacaoEquip.setText("Identificação");
		
		TableViewerColumn tvcDescricaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcDescricaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				if (equip.getDescricao() != null) {
					return equip.getDescricao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnDescricaoEquip = tvcDescricaoEquipamento.getColumn();
		tblclmnDescricaoEquip.setWidth(220);
		tblclmnDescricaoEquip.setText("Descrição");
		
		TableViewerColumn tvcMarcaEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcMarcaEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				// Marca is a nested object, so its own null check guards the getDescricao call; a
				// Marca whose description is null still yields null.
				if (equip.getMarca() != null) {
					return equip.getMarca().getDescricao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnMarcaEquip = tvcMarcaEquipamento.getColumn();
		tblclmnMarcaEquip.setWidth(150);
		tblclmnMarcaEquip.setText("Marca");
		
		TableViewerColumn tvcObservacaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcObservacaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				if (equip.getObservacao() != null) {
					return equip.getObservacao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnObservacaoEquip = tvcObservacaoEquipamento.getColumn();
		tblclmnObservacaoEquip.setWidth(300);
		tblclmnObservacaoEquip.setText("Observação");
		
		tvEquipamentos.refresh();
	}

	private void createTabFolderObservacoes() {
		TabItem tbtmObservacoes = new TabItem(tabFolder, SWT.NONE);
		tbtmObservacoes.setText("Observações");
		tbtmObservacoes.setImage(ResourceManager.getPluginImage("fornecedor/observacoes16.png"));
		
		Composite compositeObservacoes = new Composite(tabFolder, SWT.NONE);
		tbtmObservacoes.setControl(compositeObservacoes);
		formToolkit.paintBordersFor(compositeObservacoes);
		compositeObservacoes.setLayout(new GridLayout(1, false));
		
		Section sctnObservacao = formToolkit.createSection(compositeObservacoes, Section.TITLE_BAR);
		sctnObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnObservacao);
		sctnObservacao.setText("Observações");

		// The extra-fields tab only appears when at least one extra field is registered
		if (!new CampoAdicionalService().findAll().isEmpty()) {
			// The tab is created between the Observações tab item and that tab's content, so it
			// sits right after Observações in tab order. Its Section is parented directly on the
			// tab folder, unlike the other tabs, which wrap their section in a Composite.
			TabItem tbtmCamposAdicionais = new TabItem(tabFolder, SWT.NONE);
			tbtmCamposAdicionais.setText("Campos adicionais");
			tbtmCamposAdicionais.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
			Section sctnCamposAdicionais = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			tbtmCamposAdicionais.setControl(sctnCamposAdicionais);
			sctnCamposAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
			formToolkit.paintBordersFor(sctnCamposAdicionais);
			sctnCamposAdicionais.setText("Campos adicionais");
			Composite compositeCamposAdicionais = formToolkit.createComposite(sctnCamposAdicionais, SWT.NONE);
			formToolkit.paintBordersFor(compositeCamposAdicionais);
			sctnCamposAdicionais.setClient(compositeCamposAdicionais);
			compositeCamposAdicionais.setLayout(new GridLayout(2, false));
			carregarCamposAdicionais(compositeCamposAdicionais);
		}
		
		Composite compositeObservacao = formToolkit.createComposite(sctnObservacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacao);
		sctnObservacao.setClient(compositeObservacao);
		compositeObservacao.setLayout(new GridLayout(1, false));
		
		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		txtObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.adapt(txtObservacao, true, true);
		
		Section sctnOutrasObservacoes = formToolkit.createSection(compositeObservacao, Section.TITLE_BAR);
		sctnOutrasObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnOutrasObservacoes);
		sctnOutrasObservacoes.setText("Outras informações");
		Composite compositeOutrasInformacoes = formToolkit.createComposite(sctnOutrasObservacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrasInformacoes);
		sctnOutrasObservacoes.setClient(compositeOutrasInformacoes);
		compositeOutrasInformacoes.setLayout(new GridLayout(1, false));
		
		// The label starts with a space so the text stands off the check box.
		btnCondicionalNaoPermitido = new Button(compositeOutrasInformacoes, SWT.CHECK);
		formToolkit.adapt(btnCondicionalNaoPermitido, true, true);
		btnCondicionalNaoPermitido.setText(" Não permitir condicional.");
	}
}
