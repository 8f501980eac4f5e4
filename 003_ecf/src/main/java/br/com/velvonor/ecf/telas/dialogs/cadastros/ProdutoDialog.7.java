package br.com.velvonor.ecf.telas.dialogs.cadastros;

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

public class ProdutoDialog extends VelvonorCadastroDialog {
	
	private ProdutoViewModel viewModel;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private TabFolder tabFolder;
	private Text txtDepartamento;
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private Text txtMarca;
	private Text txtSubdepartamento;
	
	/**
	 * This builds the classification tab, with brand, department and subdepartment chosen by
	 * autocomplete, a selection button or a clear link, and the net and gross weights. It writes
	 * to viewModel, so viewModel must already be set before any of these listeners fire.
	 */
	private void tabItemClassificacaoOrganizacao() {
		TabItem tbtmClassificacaoOrganizacao = new TabItem(tabFolder, SWT.NONE);
		tbtmClassificacaoOrganizacao.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		tbtmClassificacaoOrganizacao.setText("Classificação e Organização");
		
		Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmClassificacaoOrganizacao.setControl(container);
		formToolkit.paintBordersFor(container);
		
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Section sctnDadosFiscais = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnDadosFiscais);
		sctnDadosFiscais.setText("Dados fiscais");
		
		Composite compositeDadosFiscais = formToolkit.createComposite(sctnDadosFiscais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosFiscais);
		sctnDadosFiscais.setClient(compositeDadosFiscais);
		
		GridLayout gl_compositeDadosFiscais = new GridLayout(3, false);
		gl_compositeDadosFiscais.marginHeight = 0;
		compositeDadosFiscais.setLayout(gl_compositeDadosFiscais);
		compositeDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblMarca = new Label(compositeDadosFiscais, SWT.NONE);
		lblMarca.setText("Marca");
		formToolkit.adapt(lblMarca, true, true);
		// The grid has three columns, so these two empty labels fill the rest of the label row.
		// The text field, button and clear link then start together on the next row.
		new Label(compositeDadosFiscais, SWT.NONE);
		new Label(compositeDadosFiscais, SWT.NONE);
		
		txtMarca = new Text(compositeDadosFiscais, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);
		// Accepting a suggestion looks up the brand by code and sets it on the product. Typing
		// alone never changes the product.
		new SimpleAutoComplete(txtMarca , new MarcaService().getMarcaAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// the proposal content carries the code after " - "
				String[] selecionado = proposal.getContent().split(" - ");
				// Only the part after the first " - " becomes the code, so the proposal content
				// must follow that layout. If there is no " - ", index 1 throws
				// ArrayIndexOutOfBoundsException, and a non-numeric code throws
				// NumberFormatException.
				Long codigo = Long.parseLong(selecionado[1]);

				Marca marca = new MarcaService().find(codigo);
				// If the brand can't be found by that code, the typed text is cleared, so the
				// field never shows a brand the product doesn't hold. The product's current brand
				// stays as it was.
				if (marca == null) {
					txtMarca.setText("");
					return;
				}

				viewModel.getProduto().setMarca(marca);
				// The binding is rebuilt after the product's brand changes, so the screen reflects
				// the new value.
				initDataBinding();
				
			}
		});
		
		// The "F10" text matches the shortcut for this selection. The key listener hands key
		// releases on the button to the dialog's standard shortcuts, so they still work while it
		// has focus.
		Button btnSelecionarMarca = new Button(compositeDadosFiscais, SWT.NONE);
		btnSelecionarMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarMarca.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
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
		
		ImageHyperlink linkLimparMarca = formToolkit.createImageHyperlink(compositeDadosFiscais, SWT.NONE);
		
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
				// Clearing sets both the text and the product's brand to empty, so the two can't
				// drift apart.
				txtMarca.setText("");
				viewModel.getProduto().setMarca(null);
				
			}
		});
		linkLimparMarca.setToolTipText("Limpar marca");
		formToolkit.adapt(linkLimparMarca, true, true);
		
		Label lblDepartamento = new Label(compositeDadosFiscais, SWT.NONE);
		lblDepartamento.setText("Departamento");
		
		// These are filler cells that keep the "Departamento" label alone on its row in the
		// three-column grid.
		new Label(compositeDadosFiscais, SWT.NONE);
		new Label(compositeDadosFiscais, SWT.NONE);
		
		txtDepartamento = new Text(compositeDadosFiscais, SWT.BORDER);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new SimpleAutoComplete(txtDepartamento, new DepartamentoService().getDepartamentoAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] selecionado = proposal.getContent().split(" - ");
				// This uses the same "name - code" layout as the brand proposal, with the same
				// exceptions when the separator or a numeric code is missing.
				Long codigo = Long.parseLong(selecionado[1]);
	
				Departamento departamento = new DepartamentoService().find(codigo);
				// If the lookup finds nothing, the text is cleared and the product's department
				// stays unchanged.
				if (departamento == null) {
					txtDepartamento.setText("");
					return;
				}
	
				viewModel.getProduto().setDepartamento(departamento);
				// The binding is rebuilt so the fields show the department just set on the
				// product.
				initDataBinding();
				
			}
		});
		
		// The "F9" text matches the department selection shortcut. Key releases go through the
		// standard shortcuts, as on the brand button.
		Button btnSelecionarDepartamento = new Button(compositeDadosFiscais, SWT.NONE);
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
		
		ImageHyperlink linkLimparDepartamento = formToolkit.createImageHyperlink(compositeDadosFiscais, SWT.NONE);
		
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
				// This clears the field and the product's department together.
				txtDepartamento.setText("");
				viewModel.getProduto().setDepartamento(null);
				
			}
		});
		linkLimparDepartamento.setToolTipText("Limpar departamento");
		formToolkit.adapt(linkLimparDepartamento, true, true);
		
		Label lblSubdepartamento = new Label(compositeDadosFiscais, SWT.NONE);
		lblSubdepartamento.setText("Subdepartamento");
		formToolkit.adapt(lblSubdepartamento, true, true);
		
		// These are filler cells so the subdepartment text, button and link line up under their
		// label.
		new Label(compositeDadosFiscais, SWT.NONE);
		new Label(compositeDadosFiscais, SWT.NONE);
		
		txtSubdepartamento = new Text(compositeDadosFiscais, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSubdepartamento, true, true);
		new SimpleAutoComplete(txtSubdepartamento , new SubdepartamentoService().getSubdepartamentoAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] selecionado = proposal.getContent().split(" - ");
				// This uses the same "name - code" parse as the other autocompletes and fails the
				// same way on malformed content.
				Long codigo = Long.parseLong(selecionado[1]);

				Subdepartamento subdepartamento = new SubdepartamentoService().find(codigo);
				// If no subdepartment is found, the text is cleared and the product keeps its
				// previous subdepartment.
				if (subdepartamento == null) {
					txtSubdepartamento.setText("");
					return;
				}

				viewModel.getProduto().setSubdepartamento(subdepartamento);
				// The binding is rebuilt so the fields show the subdepartment just set on the
				// product.
				initDataBinding();
				
			}
		});
		
		// The "F8" text matches the subdepartment selection shortcut. Key releases go through the
		// standard shortcuts.
		Button btnSelecionarSubdepartamento = new Button(compositeDadosFiscais, SWT.NONE);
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
		
		ImageHyperlink linkLimparSubDepartamento = formToolkit.createImageHyperlink(compositeDadosFiscais, SWT.NONE);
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
				// This clears the field and the product's subdepartment together.
				txtSubdepartamento.setText("");
				viewModel.getProduto().setSubdepartamento(null);
				
			}
		});
		linkLimparSubDepartamento.setToolTipText("Limpar subdepartamento");
		formToolkit.adapt(linkLimparSubDepartamento, true, true);
		
		Section sctnPeso = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnPeso.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnPeso);
		sctnPeso.setText("Peso");
		
		Composite compositePeso = formToolkit.createComposite(sctnPeso, SWT.NONE);
		formToolkit.paintBordersFor(compositePeso);
		sctnPeso.setClient(compositePeso);
		
		GridLayout gl_compositePeso = new GridLayout(1, false);
		gl_compositePeso.marginHeight = 0;
		compositePeso.setLayout(gl_compositePeso);
		compositePeso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblPesoLiq = new Label(compositePeso, SWT.NONE);
		formToolkit.adapt(lblPesoLiq, true, true);
		lblPesoLiq.setText("Peso liquido");
		
		// The weight fields also pass key releases to the standard shortcuts, so the dialog's keys
		// work while typing a weight.
		txtPesoLiq = new NumberVirgulaTextField(compositePeso, SWT.BORDER);
		txtPesoLiq.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPesoLiq, true, true);
		txtPesoLiq.setToolTipText("Peso liquido do produto (informar somente números)");
		
		Label lblPesoBruto = new Label(compositePeso, SWT.NONE);
		formToolkit.adapt(lblPesoBruto, true, true);
		lblPesoBruto.setText("Peso bruto");
		
		txtPesoBruto = new NumberVirgulaTextField(compositePeso, SWT.BORDER);
		txtPesoBruto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtPesoBruto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Only the gross weight field gets a width hint. The net weight field sits in the same
		// single-column layout, so it takes the column width this hint sets.
		gdtxtPesoBruto.widthHint = 90;
		txtPesoBruto.setLayoutData(gdtxtPesoBruto);
		txtPesoBruto.setToolTipText("Peso bruto do produto (informar somente números)");
		formToolkit.adapt(txtPesoBruto, true, true);
		// These two empty labels fill the row after the two sections in the two-column container.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
	}
}
