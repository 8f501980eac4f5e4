/*
 * Builds a JFace dialog that gathers the parameters for a stock-movement report: a start and end
 * date, a grouping code, a sort code, a value basis, and optional user, product, department,
 * subdepartment and customer/supplier filters. Each read-only combo stores the code of its
 * selected element in a string field. Each search button opens a selection dialog through
 * DialogHelper, stores the chosen entity and mirrors it in a read-only text box, and each clear
 * button nulls the entity and blanks the box. The dates are copied from the date choosers into
 * fields at the end of createDialogArea and again in okPressed. Callers read every result through
 * the getters once the dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Overrides getTitleDialog, getMessageDialog and getImageDialog to supply the header from
 * constructor arguments. The fields below hold the chosen parameters the caller reads back.
 */
public class ParametrosRelatorioMovimentoEstoqueAlteracoesManuaisDialog extends VelvonorDialog {

	/**
	 * Created on the default display when the dialog object is built. It makes the sections and
	 * composites and adapts the labels and buttons to the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtUsuario;
	private Text txtProduto;
	private Usuario usuario = null;
	/**
	 * Grouping code. It starts as the first entry of totalizarPor, matching
	 * cbTotalizarPor.select(0). Combo.select does not notify listeners, so this initializer is
	 * what getTipo returns if the user never touches that combo.
	 */
	private String tipo = "SEM_TOTALIZADOR";
	/**
	 * Starts as index 0 of listaOrdenacao, matching comboOrdenar.select(0), for the same reason as
	 * tipo.
	 */
	private String ordenarPor = "PRODUTO";
	/**
	 * Starts as "COMPRA", which is index 1 of valorPor and matches cbValorPor.select(1).
	 * Reordering that list requires changing both places.
	 */
	private String valor = "COMPRA";
	private Produto produto = null;
	private Departamento departamento = null;
	private Subdepartamento subdepartamento = null;
	private ClienteFornecedor clientefornecedor = null;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Both dates stay null until setarData runs, which first happens at the end of
	 * createDialogArea.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private String titulo = "Relatório de movimentação de estoque";
	private String mensagem = "";
	private Text txtDepartamento;
	private Text txtSubdepartamento;
	private Text txtClienteFornecedor;
	/**
	 * Element order decides what select(0) shows, so "SEM_TOTALIZADOR" has to stay first to match
	 * the default of tipo.
	 */
	private List<String> totalizarPor = Lists.newArrayList("SEM_TOTALIZADOR", "DATA_MOVIMENTACAO", "USUARIO", "PRODUTO", "DEPARTAMENTO",
			"SUBDEPARTAMENTO", "CLIENTEFORNECEDOR");
	/**
	 * A fixed-size list, which is enough here because the combo only reads it.
	 */
	private List<String> listaOrdenacao = Arrays.asList("PRODUTO", "CODIGOINTERNO", "TIPO");
	private List<String> valorPor = Lists.newArrayList("VENDA", "COMPRA");

	/**
	 * A null title or message leaves the field default in place, so a null message shows as an
	 * empty string rather than null.
	 */
	public ParametrosRelatorioMovimentoEstoqueAlteracoesManuaisDialog(String titulo, String mensagem) {
		setHelpAvailable(false);
		if (titulo != null)
			this.titulo = titulo;
		if (mensagem != null)
			this.mensagem = mensagem;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The Período and Filtros sections are both added to the composite the base class returns.
		Composite area = (Composite) super.createDialogArea(parent);

		Section sctnPerodo = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
		sctnPerodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPerodo);
		sctnPerodo.setText("Período");
		sctnPerodo.setExpanded(true);

		Composite compositePeriodo = formToolkit.createComposite(sctnPerodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPerodo.setClient(compositePeriodo);
		// Four columns let the start-date label and chooser and the end-date label and chooser
		// share one row.
		compositePeriodo.setLayout(new GridLayout(4, false));

		Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);

		Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		Section sctnFiltros = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");

		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Each filter row below is label, read-only text, search button, clear button, which fills
		// the four columns. The combo rows instead span three columns after their label.
		compositeFiltros.setLayout(new GridLayout(4, false));

		Label lblTotalizarPor = new Label(compositeFiltros, SWT.NONE);
		lblTotalizarPor.setText("Agrupar por");
		formToolkit.adapt(lblTotalizarPor, true, true);

		ComboViewer cvTotalizarPor = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		Combo cbTotalizarPor = cvTotalizarPor.getCombo();
		cbTotalizarPor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.paintBordersFor(cbTotalizarPor);
		// The stored value is the code string from totalizarPor, not the label shown.
		// SelectionHelper extracts the single selected object, which is cast to String.
		cvTotalizarPor.addSelectionChangedListener(event -> {
			String selecao = (String) SelectionHelper.getObject(event.getSelection());
			if (selecao.isEmpty()) {
				tipo = null;
			}
			tipo = selecao.toString();
		});
		cvTotalizarPor.setContentProvider(ArrayContentProvider.getInstance());
		cvTotalizarPor.setInput(totalizarPor);
		cvTotalizarPor.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Maps each code to its Portuguese label. Any code not listed displays as an empty
				// string, but still stores its code when selected.
				switch(element.toString()) {
				
					case "DEPARTAMENTO":
						return "Departamento";
					case "USUARIO":
						return "Usuário";
					case "PRODUTO":
						return "Produto";
					case "SUBDEPARTAMENTO":
						return "Subdepartamento";
					case "CLIENTEFORNECEDOR":
						return "Cliente/Fornecedor";
					case "DATA_MOVIMENTACAO":
						return "Data de Movimentação";
					case "SEM_TOTALIZADOR":
						return "Sem agrupamento";
				}
				return "";
			}

		});
		// Shows "Sem agrupamento", which agrees with the initial value of tipo. The selection
		// listener does not fire for this call.
		cbTotalizarPor.select(0);

		Label lblOrdenarPor = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblOrdenarPor, true, true);
		lblOrdenarPor.setText("Ordenar por:");

		ComboViewer comboViewerOrdenacao = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		Combo comboOrdenar = comboViewerOrdenacao.getCombo();
		comboOrdenar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.paintBordersFor(comboOrdenar);
		// Stores "PRODUTO", "CODIGOINTERNO" or "TIPO" as chosen, in the same way as the grouping
		// combo.
		comboViewerOrdenacao.addSelectionChangedListener(event -> {
			String selecao = (String) SelectionHelper.getObject(event.getSelection());
			if (selecao.isEmpty()) {
				ordenarPor = null;
			}
			ordenarPor = selecao.toString();
		});
		comboViewerOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		comboViewerOrdenacao.setInput(listaOrdenacao);
		comboViewerOrdenacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Only the first two codes get their own branch. Every other element, which here
				// means only "TIPO", falls through to the final label.
				if (element.equals("PRODUTO"))
					return "Descrição";
				else if (element.equals("CODIGOINTERNO"))
					return "Código interno";
				else
					return "Tipo";
			}
		});
		comboOrdenar.select(0);

		Label lblTValorPor = new Label(compositeFiltros, SWT.NONE);
		lblTValorPor.setText("Exibir valores por");
		formToolkit.adapt(lblTValorPor, true, true);
		ComboViewer cvValorPor = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		Combo cbValorPor = cvValorPor.getCombo();
		cbValorPor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.paintBordersFor(cbValorPor);
		cvValorPor.addSelectionChangedListener(event -> {
			String selecao = (String) SelectionHelper.getObject(event.getSelection());
			if (selecao.isEmpty()) {
				valor = null;
			}
			valor = selecao.toString();
		});
		cvValorPor.setContentProvider(ArrayContentProvider.getInstance());
		cvValorPor.setInput(valorPor);
		cvValorPor.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				switch(element.toString()) {
					case "VENDA":
						return "Venda";
					case "COMPRA":
						return "Compra";
				}
				return "";
			}

		});
		// Index 1 is "COMPRA", shown as "Compra", which agrees with the default of valor.
		cbValorPor.select(1);

		Label lblUsurio = new Label(compositeFiltros, SWT.NONE);
		lblUsurio.setText("Usuário");

		txtUsuario = new Text(compositeFiltros, SWT.BORDER);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Not editable, so the box only changes through the search and clear buttons, which keeps
		// its text in step with usuario.
		txtUsuario.setEditable(false);

		Button btnSelecionarUsuario = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Both the text and the field change only on a non-null result, so a null return
				// keeps any previous user.
				Usuario sel = DialogHelper.openUsuarioSelecionDialog();
				if (sel != null) {
					txtUsuario.setText(sel.getNome());
					usuario = sel;
				}
			}
		});
		btnSelecionarUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarUsuario, true, true);

		Button btnLimparUsuario = new Button(compositeFiltros, SWT.NONE);
		btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				txtUsuario.setText("");
				usuario = null;
			}
		});
		btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparUsuario, true, true);

		Label lblProduto = new Label(compositeFiltros, SWT.NONE);
		lblProduto.setText("Produto");

		txtProduto = new Text(compositeFiltros, SWT.BORDER);
		GridData gd_txtProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// The width hint sets the preferred width of the product box within its grid cell.
		gd_txtProduto.widthHint = 245;
		txtProduto.setLayoutData(gd_txtProduto);
		txtProduto.setEditable(false);

		Button btnSelecionarProduto = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the user button, the result is stored even when it is null. A null result
				// therefore clears the product filter and blanks the box through setTextProduto.
				produto = openSelecaoProduto();
				setTextProduto(produto);
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);

		Button btnLimparProduto = new Button(compositeFiltros, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produto = null;
				setTextProduto(produto);
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);

		Label lblDepartamento = new Label(compositeFiltros, SWT.NONE);
		lblDepartamento.setText("Departamento");
		formToolkit.adapt(lblDepartamento, true, true);

		txtDepartamento = new Text(compositeFiltros, SWT.BORDER);
		GridData gd_txtDepartamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDepartamento.widthHint = 221;
		txtDepartamento.setLayoutData(gd_txtDepartamento);
		txtDepartamento.setEditable(false);

		Button btnSelecionarDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the helper returns, including null, replaces the current department
				// before the box is refreshed.
				departamento = DialogHelper.openDepartamentoSelectionDialog();
				setTextDepartamento(departamento);
			}
		});
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarDepartamento, true, true);

		Button btnLimparDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = null;
				setTextDepartamento(departamento);
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparDepartamento, true, true);

		Label lblSubdepartamento = new Label(compositeFiltros, SWT.NONE);
		lblSubdepartamento.setText("Subdepartamento");
		formToolkit.adapt(lblSubdepartamento, true, true);

		txtSubdepartamento = new Text(compositeFiltros, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtSubdepartamento.setEditable(false);

		Button btnSelecionarSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the department: the returned value always overwrites
				// subdepartamento, then the text is redrawn.
				subdepartamento = DialogHelper.openSubdepartamentoSelectionDialog();
				setTextSubdepartamento(subdepartamento);
			}
		});
		btnSelecionarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarSubdepartamento, true, true);

		Button btnLimparSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				subdepartamento = null;
				setTextSubdepartamento(subdepartamento);
			}
		});
		btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparSubdepartamento, true, true);
		
		Label lblFornecedor = new Label(compositeFiltros, SWT.NONE);
		lblFornecedor.setText("Cliente/Fornecedor");
		formToolkit.adapt(lblFornecedor, true, true);

		txtClienteFornecedor = new Text(compositeFiltros, SWT.BORDER);
		txtClienteFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtClienteFornecedor.setEditable(false);

		Button btnSelecionarFornecedor = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The returned value always overwrites the field. atualizarTextoClienteFornecedor
				// then reads the field itself rather than taking a parameter.
				clientefornecedor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizarTextoClienteFornecedor();
			}
		});
		btnSelecionarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarFornecedor, true, true);

		Button btnLimparFornecedor = new Button(compositeFiltros, SWT.NONE);
		btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clientefornecedor = null;
				atualizarTextoClienteFornecedor();
			}
		});
		btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparFornecedor, true, true);
		
		// Copies the chooser values at once so the date getters return the choosers' initial
		// values even before OK. Since produto is still null here, the next call leaves the
		// product box empty.
		setarData();
		setTextProduto(produto);
		
		return area;
	}

	/**
	 * Formats the product as "(codigoInterno) descricao". For example, code 105 and description
	 * "Arroz" produce "(105) Arroz". Null clears the box.
	 */
	private void setTextProduto(Produto pro) {
		if (pro != null) {
			txtProduto.setText(new StringBuilder("(").append(pro.getCodigoInterno()).append(") ").append(pro.getDescricao()).toString());
		} else {
			txtProduto.setText("");
		}
	}

	/**
	 * Same "(codigo) descricao" format for the department, or an empty box for null.
	 */
	private void setTextDepartamento(Departamento departamento) {
		if (departamento != null) {
			txtDepartamento.setText(new StringBuilder("(").append(departamento.getCodigo()).append(") ").append(departamento.getDescricao())
					.toString());
		} else {
			txtDepartamento.setText("");
		}
	}

	/**
	 * Same "(codigo) descricao" format for the subdepartment, or an empty box for null.
	 */
	private void setTextSubdepartamento(Subdepartamento subdepartamento) {
		if (subdepartamento != null) {
			txtSubdepartamento.setText(new StringBuilder("(").append(subdepartamento.getCodigo()).append(") ")
					.append(subdepartamento.getDescricao()).toString());
		} else {
			txtSubdepartamento.setText("");
		}
	}

	/**
	 * Loads the product rows through a new ProdutoService on every call and hands them to
	 * DialogHelper's list dialog. It is protected, so a subclass may override it to change how
	 * products are found.
	 */
	protected Produto openSelecaoProduto() {

		List<Object[]> produtos = new ProdutoService().findAllForSelectioDialog(false);
		Produto p = DialogHelper.openProdutoSelectionDialogList(produtos);

		return (p != null) ? p : null;
	}

	@Override
	protected Point getInitialSize() {
		// Opening size of the dialog, in pixels.
		return new Point(481, 528);
	}

	public Produto getProduto() {
		return produto;
	}

	/**
	 * Returns a code from totalizarPor, "SEM_TOTALIZADOR" by default.
	 */
	public String getTipo() {
		return tipo;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * A value set here is replaced when the dialog builds its area and again when OK is pressed,
	 * because setarData copies from the chooser both times.
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getOrdenarPor() {
		return ordenarPor;
	}

	/**
	 * Changes only the field. The combo keeps showing its own selection, and any later user
	 * selection overwrites this value.
	 */
	public void setOrdenarPor(String ordenarPor) {
		this.ordenarPor = ordenarPor;
	}

	@Override
	protected void okPressed() {
		// Reads the choosers before super.okPressed, because the JFace base closes the dialog
		// there and disposes the widgets. Cancel does not call this method, so the dates keep
		// whatever setarData read when the area was built.
		setarData();
		super.okPressed();
	}

	private void setarData() {

		// Both values come straight from the adapters with no check that the start date precedes
		// the end date.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	@Override
	public String getTitleDialog() {
		return titulo;
	}

	@Override
	public String getMessageDialog() {
		return mensagem;
	}

	@Override
	public Image getImageDialog() {
		// Returning null gives the dialog header no image.
		return null;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}

	public String getValor() {
		return valor;
	}

	/**
	 * Replaces the value code directly. The combo display is not updated.
	 */
	public void setValor(String valor) {
		this.valor = valor;
	}
	
	public ClienteFornecedor getClientefornecedor() {
		return clientefornecedor;
	}

	/**
	 * Only sets the field. The text box shows the new value only after
	 * atualizarTextoClienteFornecedor runs.
	 */
	public void setClientefornecedor(ClienteFornecedor clientefornecedor) {
		this.clientefornecedor = clientefornecedor;
	}
	
	/**
	 * Shows only the name of the customer/supplier, with no "(code)" prefix, unlike the product,
	 * department and subdepartment boxes. Null blanks the box.
	 */
	protected void atualizarTextoClienteFornecedor() {
		if (clientefornecedor != null) { 
			txtClienteFornecedor.setText(clientefornecedor.getNome());
			
		} else {
			txtClienteFornecedor.setText("");
		}
	}
}
