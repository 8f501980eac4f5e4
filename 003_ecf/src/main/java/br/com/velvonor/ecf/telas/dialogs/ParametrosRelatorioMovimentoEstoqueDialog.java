/*
 * Builds and reads a parameter form for a stock movement report: a date range, an optional
 * movement type, a user, a product, a department, a subdepartment, a brand, a report model and a
 * flag to ignore manual movements. The constructors set the title, the message and two flags
 * before createDialogArea lays the widgets out on a six-column grid. The block flag hides the type
 * combo, and the modelo flag shows the model combo and the checkbox. Picker and clear buttons
 * store the chosen entities in fields. The dates are copied from the date choosers when the form
 * is built and again in okPressed, so callers read every choice through the getters once the
 * dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioMovimentoEstoqueDialog extends VelvonorDialog {
	/**
	 * The toolkit is bound to the default display and is used only to give the buttons, labels and
	 * text fields it adapts their form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtUsuario;
	private Text txtProduto;
	

	//Atributos para a regra
	private Usuario usuario = null;//usuário 
	/**
	 * Holds one of the movement codes offered by the type combo, or null when no type or the blank
	 * entry is chosen.
	 */
	private String tipo = null;//tipo de movimentação
	private Produto produto = null;
	/**
	 * Both flags are unboxed in if statements inside createDialogArea, so the constructors must
	 * not pass null for them.
	 */
	private Boolean block = false; //Bloqueio de elementos
	private Boolean modelo = true; //Para geração do modelo do relatório
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Starts as Detalhado, which matches the combo's first entry. When modelo is false the combo
	 * is never built, and this value is left unchanged.
	 */
	private String modeloRelatorio = "Detalhado";
	private String titulo = "Relatório de movimentação de estoque";
	private String mensagem = "";
	private Button btnIgnorarMovManual;
	/**
	 * Changes only through the checkbox listener or the setter. It stays false when modelo is
	 * false, because the checkbox is then never created.
	 */
	private boolean ignorarMovimentacaoManual = false;
	private Text txtDepartamento;
	private Text txtMarca;
	private Text txtSubdepartamento;
	private Button btnDepartamento;
	private Button btnMarca;
	private Button btnSubdepartamento;
	private Subdepartamento subdepartamento = null;
	private Marca marca = null;
	private Departamento departamento = null;

	
	/**
	 * Create the dialog.
	 */
	public ParametrosRelatorioMovimentoEstoqueDialog(String titulo, String mensagem) {
		// A null titulo or mensagem keeps the field's default text. block stays false and modelo
		// stays true, so the type combo, the model combo and the checkbox are all shown.
		setHelpAvailable(false);
		
		if(titulo != null){
			this.titulo = titulo;
		}
		if(mensagem != null){
			this.mensagem = mensagem;
		}
	}
	
	public ParametrosRelatorioMovimentoEstoqueDialog(Boolean block, String titulo, String mensagem, Boolean modelo) {
		setHelpAvailable(false);
		this.block = block;
		this.modelo = modelo;
		if(titulo != null){
			this.titulo = titulo;
		}
		if(mensagem != null){
			this.mensagem = mensagem;
		}
	}
	
	/**
	 * The given produto is shown in the product text field once createDialogArea calls
	 * setTextProduto at its end.
	 */
	public ParametrosRelatorioMovimentoEstoqueDialog(Boolean block,Produto produto, String titulo, String mensagem, Boolean modelo) {
		setHelpAvailable(false);
		this.block = block;
		this.modelo = modelo;
		this.produto = produto;
		if(titulo != null){
			this.titulo = titulo;
		}
		if(mensagem != null){
			this.mensagem = mensagem;
		}
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Every row is sized against these six columns. The empty Label widgets below fill
		// leftover cells so the next widgets fall into the intended columns, and adding or
		// removing one shifts every later row.
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		lblDataInicial.setText("Data inicial:");
			
		dtInicial = new DateChooserComboAdapter(container,TipoDateChooser.INICIO);
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		lblDataFinal.setText("Data final:");
			
		dtFinal = new DateChooserComboAdapter(container,TipoDateChooser.FIM);
		
		// The type combo and its two filler labels exist only when block is false. In that case
		// tipo can only come from the caller's defaults, which means it stays null.
		if(!block){
			Label lblTipo = new Label(container, SWT.NONE);
			lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblTipo.setText("Tipo");
			
			ComboViewer cvTipo = new ComboViewer(container, SWT.READ_ONLY);
			cvTipo.addSelectionChangedListener(event ->{
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty()) {
					tipo = null;
				} else {
					// The selection's string form has the element inside brackets. Picking E gives
					// [E], which becomes E once the brackets are removed.
					tipo = selecao.toString().replace("[", "").replace("]", "");
				}
				// The blank first entry gives [], which becomes an empty string after stripping,
				// so it is turned into null to mean no type filter.
				if(tipo!=null && tipo.isEmpty()){
					tipo = null;
				}
			});
			cvTipo.setContentProvider(ArrayContentProvider.getInstance());
			// Each code here must have a matching branch in the label provider below, or it shows
			// as a blank line. The blank entry is there so the user can clear a type once it has
			// been picked.
			cvTipo.setInput(Arrays.asList("","E","S","EM","SM","D","C"));
			cvTipo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					// Maps each code to its Portuguese caption. The blank entry and any unknown
					// code get an empty caption.
					String el = element.toString();
					if(el.equalsIgnoreCase("e")){
						return "Entrada";
					} else if(el.equals("S")){
						return "Saída";
					} else if(el.equals("EM")){
						return "Alteração de entrada manual";
					} else if(el.equals("SM")){
						return "Alteração de saída manual";
					} else if(el.equals("D")){
						return "Devolução";
					} else if(el.equals("C")){
						return "Consignação";
					}
					return "";
				}
			});
			Combo comboTipo = cvTipo.getCombo();
			comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			new Label(container, SWT.NONE);
			new Label(container, SWT.NONE);
		}
		new Label(container, SWT.NONE);	
		new Label(container, SWT.NONE);	
		new Label(container, SWT.NONE);	
		new Label(container, SWT.NONE);
		
		Label lblUsurio = new Label(container, SWT.NONE);
		lblUsurio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsurio.setText("Usuário:");
		
		txtUsuario = new Text(container, SWT.BORDER);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Button btnSelecionarUsuario = new Button(container, SWT.NONE);
		btnSelecionarUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled user dialog returns null, and in that case the current user and text
				// are kept.
				Usuario sel = openSelecaoUsuario();
				if (sel != null) {
					txtUsuario.setText(sel.getNome());
					usuario = sel;
				}
			}
		});
		btnSelecionarUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		formToolkit.adapt(btnSelecionarUsuario, true, true);
		
		Button btnLimparUsuario = new Button(container, SWT.NONE);
		btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtUsuario.setText("");
				usuario = null;
			}
		});
		btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		formToolkit.adapt(btnLimparUsuario, true, true);
		new Label(container, SWT.NONE);
		
		Label lblProduto = new Label(container, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblProduto.setText("Produto:");
		
		txtProduto = new Text(container, SWT.BORDER);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Button btnSelecionarProduto = new Button(container, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the user picker, the result is assigned directly, so cancelling the
				// product dialog clears any product that was chosen before. The department,
				// subdepartment and brand pickers behave the same way.
				produto = openSelecaoProduto();
				setTextProduto(produto);
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);
		
		Button btnLimparProduto = new Button(container, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Setting an empty text here and then calling setTextProduto with null both end
				// with an empty text field.
				txtProduto.setText("");
				produto = null;
				setTextProduto(produto);
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);
		
		Label lblDepartamento = new Label(container, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento:");

		txtDepartamento = new Text(container, SWT.BORDER);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDepartamento, true, true);
		
		btnDepartamento = new Button(container, SWT.NONE);
		btnDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = openSelecaoDepartamento();
				setTextDepartamento(departamento);
			}
		});
		btnDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnDepartamento, true, true);
		
		Button btnLimpardep = new Button(container, SWT.NONE);
		btnLimpardep.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtDepartamento.setText("");
				departamento = null;
				setTextDepartamento(departamento);
			}
		});
		btnLimpardep.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimpardep, true, true);
		
		Label lblSubdepartamento = new Label(container, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblSubdepartamento, true, true);
		lblSubdepartamento.setText("Subdepartamento:");

		txtSubdepartamento = new Text(container, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtSubdepartamento, true, true);
		
		btnSubdepartamento = new Button(container, SWT.NONE);
		btnSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				subdepartamento = openSelecaoSubdepartamento();
				setTextSub(subdepartamento);
			}
		});
		btnSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSubdepartamento, true, true);
		
		Button btnLimparsub = new Button(container, SWT.NONE);
		btnLimparsub.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtSubdepartamento.setText("");
				subdepartamento = null;
				setTextSub(subdepartamento);
			}
		});
		btnLimparsub.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparsub, true, true);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblMarca = new Label(container, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca:");

		txtMarca = new Text(container, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);
		
		btnMarca = new Button(container, SWT.NONE);
		btnMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				marca = openSelecaoMarca();
				setTextMarca(marca);
			}
		});
		btnMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnMarca, true, true);
		
		Button btnLimparmarc = new Button(container, SWT.NONE);
		btnLimparmarc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtMarca.setText("");
				marca = null;
				setTextMarca(marca);
			}
		});
		btnLimparmarc.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparmarc, true, true);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		// The model combo, the ignore-manual checkbox and their filler labels are built only when
		// modelo is true.
		if(modelo){
			Label lblModelo = new Label(container, SWT.NONE);
			lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblModelo.setText("Modelo:");
			
			ComboViewer cvTipoRelatorio = new ComboViewer(container, SWT.READ_ONLY);
			cvTipoRelatorio.addSelectionChangedListener(event -> {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty()) {
					modeloRelatorio = null;
				} else {
					// Detalhado or Resumido, with the brackets of the selection string removed as
					// in the type combo.
					modeloRelatorio = selecao.toString().replace("[", "").replace("]", "");
				}
			});
			cvTipoRelatorio.setContentProvider(ArrayContentProvider.getInstance());
			cvTipoRelatorio.setInput(Arrays.asList("Detalhado","Resumido"));
			Combo comboTipoRelatorio = cvTipoRelatorio.getCombo();
			comboTipoRelatorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			// Selecting through the underlying Combo shows the first entry without raising a
			// viewer selection event, so modeloRelatorio keeps its field default until the user
			// picks another entry.
			comboTipoRelatorio.select(0);
			new Label(container, SWT.NONE);
			new Label(container, SWT.NONE);
			
			new Label(container, SWT.NONE);
			new Label(container, SWT.NONE);
			
			btnIgnorarMovManual = new Button(container, SWT.CHECK);
			btnIgnorarMovManual.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			btnIgnorarMovManual.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setIgnorarMovimentacaoManual(btnIgnorarMovManual.getSelection());
				}
			});
			btnIgnorarMovManual.setText("Ignorar movimentações manuais e auxiliares");
			
			new Label(container, SWT.NONE);
			new Label(container, SWT.NONE);
			
		}
		
		// Copies the choosers' initial values into dataInicial and dataFinal. Any value set
		// through setDataInicial or setDataFinal before the dialog opens is overwritten here.
		setarData();
		setTextProduto(produto);
		
		return area;
	}

	/**
	 * Shows the product as its internal code in parentheses followed by its description, for
	 * example (123) Arroz, or an empty text for null.
	 */
	private void setTextProduto(Produto pro) {
		if(pro !=null)
		txtProduto.setText("("+pro.getCodigoInterno()+") "+pro.getDescricao());
		else
			txtProduto.setText("");
	}

	/**
	 * Loads the rows from ProdutoService and hands them to the shared product selection dialog. It
	 * returns whatever that dialog returns, with null meaning nothing was chosen.
	 */
	protected Produto openSelecaoProduto() {
		ProdutoService service = new ProdutoService();
		List<Object[]> produtos = service.findAllForSelectioDialog(false);
		
		Produto p = DialogHelper.openProdutoSelectionDialogList(produtos);		
		return (p != null)
		            ? (p)
		            : null;
	}
	/**
	 * The conditional returns the same value as the helper, so the result is null exactly when no
	 * department was chosen. The brand and subdepartment pickers follow the same pattern.
	 */
	protected Departamento openSelecaoDepartamento() {		
		Departamento d = DialogHelper.openDepartamentoSelectionDialog();		
		return (d != null)
		            ? (d)
		            : null;
	}
	protected Marca openSelecaoMarca() {		
		Marca c = DialogHelper.openMarcaSelectionDialog();		
		return (c != null)
		            ? (c)
		            : null;
	}
	protected Subdepartamento openSelecaoSubdepartamento() {		
		Subdepartamento s = DialogHelper.openSubdepartamentoSelectionDialog();		
		return (s != null)
		            ? (s)
		            : null;
	}
	/**
	 * Uses the department's display name, and an empty text when the department is null.
	 */
	private void setTextDepartamento(Departamento dep) {
		if(dep !=null)
			txtDepartamento.setText(dep.getNomeExibicao());
			else
				txtDepartamento.setText("");
		
	}
	/**
	 * Unlike department and subdepartment, the brand text comes from its toString.
	 */
	private void setTextMarca(Marca marca) {
		if(marca !=null)
			txtMarca.setText(marca.toString());
			else
				txtMarca.setText("");
		
	}
	private void setTextSub(Subdepartamento sub) {
		if(sub !=null)
			txtSubdepartamento.setText(sub.getNomeExibicao());
			else
				txtSubdepartamento.setText("");
		
	}
	/**
	 * The getters and setters below expose the same fields the picker buttons write. A setter
	 * called before opening changes the field but not the text field showing it.
	 */
	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}

	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	/**
	 * Lists every user from UsuarioService in a filterable list, each shown as name followed by
	 * login in parentheses. It returns the first selected element when the dialog ends with OK,
	 * and null otherwise.
	 */
	protected Usuario openSelecaoUsuario() {
		UsuarioService service = new UsuarioService();
		List<Usuario> produtos = service.getAllUsuarios();
		
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getNome()+" ("+((Usuario) element).getUsuario()+")";
			}
		});
		
		elsd.setElements(produtos.toArray());
		elsd.setTitle("Produtos");
		elsd.setMessage("Selecione ou filtre um usuário (utilize caracteres coringas, como *)");
		
		// ElementListSelectionDialog.open returns Window.OK only when the user confirms. Any other
		// return, such as cancel or closing the window, yields null.
		if (elsd.open() == Window.OK) {
			return (Usuario) elsd.getFirstResult();
		} else {
			return null;
		}
	}
	
	/**
	 * Fixes the opening size at 383 by 450 pixels, so the six-column form fits without computing a
	 * preferred size.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(383, 450);
	}
	
	public Produto getProduto() {
		return produto;
	}

	public String getTipo() {
		return tipo;
	}

	public Usuario getUsuario() {
		return usuario;
	}
	

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getModeloRelatorio() {
		return modeloRelatorio;
	}

	public void setModeloRelatorio(String modeloRelatorio) {
		this.modeloRelatorio = modeloRelatorio;
	}
	
	/**
	 * The dates are read before super.okPressed closes the dialog, because the choosers are
	 * disposed afterwards and could no longer be queried.
	 */
	@Override
	protected void okPressed() {
		setarData();
		super.okPressed();
	}
	
	/**
	 * Reads both DateChooserComboAdapter values into plain fields, so the dates stay available
	 * after the widgets are gone.
	 */
	private void setarData(){
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}
	
	public boolean isIgnorarMovimentacaoManual() {
		return ignorarMovimentacaoManual;
	}

	public void setIgnorarMovimentacaoManual(boolean ignorarMovimentacaoManual) {
		this.ignorarMovimentacaoManual = ignorarMovimentacaoManual;
	}

	/**
	 * Returns the constructor's title, or the stock movement report default when it was null.
	 */
	@Override
	public String getTitleDialog() {
		return titulo;
	}

	/**
	 * Returns the constructor's message, which is empty unless one was given.
	 */
	@Override
	public String getMessageDialog() {
		return mensagem;
	}

	/**
	 * Returning null leaves the dialog header without an image.
	 */
	@Override
	public Image getImageDialog() {
		return null;
	}
}
