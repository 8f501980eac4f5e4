package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.widgets.NumberVirgulaTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor screen for a product, built on VelvonorEditor. tabItemClassificacao adds the
 * "Classificação e Organização" tab to tabFolder, so tabFolder must already exist when it runs.
 */
public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtNcms;
	private Text txtInfAdicionais;
	private TabFolder tabFolder;
	
	/**
	 * The toolkit is tied to the default Display and is used for every section, composite and
	 * adapted control on this tab.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtLocalizacao;
	private Text txtSubdepartamento;
	private Text txtDepartamento;
	private Text txtMarca;

	private void tabItemClassificacao() {
		TabItem tbtmProduto = new TabItem(tabFolder, SWT.NONE);
		tbtmProduto.setText("Classificação e Organização");
		tbtmProduto.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		
		Composite cmpClassificacao = new Composite(tabFolder, SWT.NONE);
		tbtmProduto.setControl(cmpClassificacao);
		formToolkit.paintBordersFor(cmpClassificacao);
		// Two columns: the grouping section sits beside the weight section. Localização and the
		// additional info section below span both columns, with horizontal span 2.
		cmpClassificacao.setLayout(new GridLayout(2, false));
		
		Section sctAgrupamento = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctAgrupamento.setText("Agrupamento e Categorização");
		sctAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctAgrupamento);
		// Vertical spacing is zeroed on every section so each client composite sits directly under
		// its title bar.
		sctAgrupamento.clientVerticalSpacing = 0;
		
		Composite composite = formToolkit.createComposite(sctAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctAgrupamento.setClient(composite);
		// Nine columns hold three groups of three cells: a text, a select button and a clear link.
		// The header row below follows the same pattern, one label and two empty placeholder
		// labels per group, so each title sits above its text field.
		composite.setLayout(new GridLayout(9, false));
		
		Label lblMarca = new Label(composite, SWT.NONE);
		lblMarca.setText("Marca");
		formToolkit.adapt(lblMarca, true, true);
		// Placeholders fill the button and link columns of the header row. Removing them shifts
		// every later control into the wrong column.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblDepartamento = new Label(composite, SWT.NONE);
		lblDepartamento.setText("Departamento");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblSubdepartamento = new Label(composite, SWT.NONE);
		lblSubdepartamento.setText("Subdepartamento");
		formToolkit.adapt(lblSubdepartamento, true, true);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		txtMarca = new Text(composite, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);
		
		new SimpleAutoComplete(txtMarca, new MarcaService().getMarcaAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// Proposal content is expected as "text - code". Index 1 is read, so content
				// without " - " throws ArrayIndexOutOfBoundsException, and a non-numeric second
				// part throws NumberFormatException. If the text part itself contains " - ", index
				// 1 is no longer the code.
				String[] selecionado = proposal.getContent().split(" - ");
				Long codigo = Long.parseLong(selecionado[1]);
				
				Marca marca = new MarcaService().find(codigo);

				// A code that no longer matches a stored record clears the field and leaves the
				// product's current marca unchanged.
				if (marca == null) {
					txtMarca.setText("");
					return;
				}				
				
				viewModel.getProduto().setMarca(marca);
				
				// The binding is rebuilt after the product changes so the text fields show the
				// newly set marca.
				initDataBinding();
			}
		});;
		
		Button btnSelecionarMarca = new Button(composite, SWT.NONE);
		btnSelecionarMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarMarca.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		// The label advertises F10 as the shortcut, but this button's own listener passes keys to
		// atalhosPadrao. The mapping of F10, F9 and F8 to these actions is not set here.
		btnSelecionarMarca.setText("| F10");
		btnSelecionarMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarMarca();
			}
		});
		
		btnSelecionarMarca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarMarca.setToolTipText("Selecionar marca");
		
		formToolkit.adapt(btnSelecionarMarca, true, true);
		
		ImageHyperlink linkLimparMarca = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		linkLimparMarca.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Clearing touches only the text and the product's marca. initDataBinding is not
				// called here, unlike the accept path.
				txtMarca.setText("");
				viewModel.getProduto().setMarca(null);
			}
		});
		
		linkLimparMarca.setToolTipText("Limpar marca");
		formToolkit.adapt(linkLimparMarca, true, true);
		
		txtDepartamento = new Text(composite, SWT.BORDER);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new SimpleAutoComplete(txtDepartamento, new DepartamentoService().getDepartamentoAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] selecionado = proposal.getContent().split(" - ");
				// Same "text - code" parsing rule as the marca proposal, with the same exceptions
				// on malformed content.
				Long codigo = Long.parseLong(selecionado[1]);
				
				Departamento departamento = new DepartamentoService().find(codigo);

				// An unknown code clears the text and keeps the product's previous departamento.
				if (departamento == null) {
					txtDepartamento.setText("");
					return;
				}				
				
				viewModel.getProduto().setDepartamento(departamento);
				
				initDataBinding();
			}
		});;
		
		Button btnSelecionarDepartamento = new Button(composite, SWT.NONE);
		btnSelecionarDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarDepartamento.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarDepartamento.setText("| F9");
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarDepartamento();
			}
		});
		
		btnSelecionarDepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarDepartamento.setToolTipText("Selecionar departamento");
		
		formToolkit.adapt(btnSelecionarDepartamento, true, true);
		
		ImageHyperlink linkLimparDepartamento = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		linkLimparDepartamento.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Both the visible text and the product's departamento are set to empty, so the
				// two stay consistent.
				txtDepartamento.setText("");
				viewModel.getProduto().setDepartamento(null);
			}
		});
		
		linkLimparDepartamento.setToolTipText("Limpar departamento");
		
		formToolkit.adapt(linkLimparDepartamento, true, true);
		
		txtSubdepartamento = new Text(composite, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSubdepartamento, true, true);
		
		new SimpleAutoComplete(txtSubdepartamento, new SubdepartamentoService().getSubdepartamentoAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// Same "text - code" parsing rule as the marca proposal, with the same exceptions
				// on malformed content.
				String[] selecionado = proposal.getContent().split(" - ");
				Long codigo = Long.parseLong(selecionado[1]);
				
				Subdepartamento subdepartamento = new SubdepartamentoService().find(codigo);

				// An unknown code clears the text and keeps the product's previous
				// subdepartamento.
				if (subdepartamento == null) {
					txtSubdepartamento.setText("");
					return;
				}				
				
				viewModel.getProduto().setSubdepartamento(subdepartamento);
				
				initDataBinding();
			}
		});
		
		Button btnSelecionarSubdepartamento = new Button(composite, SWT.NONE);
		btnSelecionarSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarSubdepartamento.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarSubdepartamento.setText("| F8");
		btnSelecionarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarSubdepartamento();
			}
		});
		
		btnSelecionarSubdepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		btnSelecionarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarSubdepartamento.setToolTipText("Selecionar subdepartamento");
		
		formToolkit.adapt(btnSelecionarSubdepartamento, true, true);
		
		ImageHyperlink linkLimparSubDepartamento = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkLimparSubDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		linkLimparSubDepartamento.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Both the visible text and the product's subdepartamento are set to empty.
				txtSubdepartamento.setText("");
				viewModel.getProduto().setSubdepartamento(null);
			}
		});
		
		linkLimparSubDepartamento.setToolTipText("Limpar subdepartamento");
		
		formToolkit.adapt(linkLimparSubDepartamento, true, true);
				
		Section sctnEspecificacoes = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctnEspecificacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		sctnEspecificacoes.setText("Peso");
		sctnEspecificacoes.clientVerticalSpacing = 0;
		
		Composite compositeEspecificacoes = formToolkit.createComposite(sctnEspecificacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeEspecificacoes);
		sctnEspecificacoes.setClient(compositeEspecificacoes);
		compositeEspecificacoes.setLayout(new GridLayout(2, false));
		compositeEspecificacoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Both labels come first to fill row one of the two-column grid, and both text fields then
		// fill row two. This keeps each label above its field.
		Label lblPesoLiq = new Label(compositeEspecificacoes, SWT.NONE);
		lblPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoLiq, true, true);
		lblPesoLiq.setText("Peso liquido");
		
		Label lblPesoBruto = new Label(compositeEspecificacoes, SWT.NONE);
		lblPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoBruto, true, true);
		lblPesoBruto.setText("Peso bruto");
		
		// NumberVirgulaTextField is used for both weights, matching the tooltip that asks for
		// numbers only.
		txtPesoLiq = new NumberVirgulaTextField(compositeEspecificacoes, SWT.BORDER);
		txtPesoLiq.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPesoLiq, true, true);
		txtPesoLiq.setToolTipText("Peso liquido do produto (informar somente números)");
		
		txtPesoBruto = new NumberVirgulaTextField(compositeEspecificacoes, SWT.BORDER);
		
		txtPesoBruto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		GridData gdtxtPesoBruto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// A fixed width hint of 90 pixels is set on the gross weight field only. The net weight
		// field sizes itself.
		gdtxtPesoBruto.widthHint = 90;
		txtPesoBruto.setLayoutData(gdtxtPesoBruto);
		txtPesoBruto.setToolTipText("Peso bruto do produto (informar somente números)");
		formToolkit.adapt(txtPesoBruto, true, true);
		
		Section sctnLocalizacao = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctnLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		sctnLocalizacao.setText("Localização");
		sctnLocalizacao.clientVerticalSpacing = 0;
		
		Composite cmpLocalizacao = formToolkit.createComposite(sctnLocalizacao, SWT.NONE);
		formToolkit.paintBordersFor(cmpLocalizacao);
		sctnLocalizacao.setClient(cmpLocalizacao);
		cmpLocalizacao.setLayout(new GridLayout(1, false));
		cmpLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblLocalizao = new Label(cmpLocalizacao, SWT.NONE);
		lblLocalizao.setText("Localização");
		formToolkit.adapt(lblLocalizao, true, true);
		
		txtLocalizacao = new Text(cmpLocalizacao, SWT.BORDER);
		txtLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtLocalizacao.setToolTipText("Preferencialmente utilizar a mesma descrição do fabricante.");
		txtLocalizacao.setMessage("Onde o produto está localizado? Ex: Prateleira 3.");
		formToolkit.adapt(txtLocalizacao, true, true);		
		
		Section sctnInfo = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctnInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		sctnInfo.setText("Informações adicionais");
		sctnInfo.clientVerticalSpacing = 0;
		
		Composite cmpInfo = formToolkit.createComposite(sctnInfo, SWT.NONE);
		formToolkit.paintBordersFor(cmpInfo);
		sctnInfo.setClient(cmpInfo);
		cmpInfo.setLayout(new GridLayout(1, false));
		cmpInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblInformaesAdicionais = new Label(cmpInfo, SWT.NONE);
		lblInformaesAdicionais.setText("Informações adicionais");
		formToolkit.adapt(lblInformaesAdicionais, true, true);
		
		txtInfAdicionais = new Text(cmpInfo, SWT.BORDER);
		txtInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtInfAdicionais.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only Enter and Tab are handled. Any other key returns early and never reaches
				// atalhosPadrao.
				if ((e.keyCode != SWT.CR) && (e.keyCode != SWT.TAB)) {
					return;
				}
				
				// doit is set to false so the key is not processed further by the widget, then
				// focus moves to txtNcms before the shared shortcuts run.
				e.doit = false;
				// forceFocus is used rather than setFocus, which tries to move focus to txtNcms
				// even if it normally would not accept it. txtNcms must already be created when
				// the key arrives.
				txtNcms.forceFocus();

				atalhosPadrao(e);

			}
		});
		
		// The 500-character limit matches the maximum stated in the tooltip. Keep the two in step.
		txtInfAdicionais.setTextLimit(500);
		txtInfAdicionais.setToolTipText("Informações adicionais complementam a descrição do produto (máximo 500 caracteres)");
		formToolkit.adapt(txtInfAdicionais, true, true);
		txtInfAdicionais.setMessage("Insira informações relacionadas ao material, composição ou algum outro detalhe importante.");
	}


}
