/*
 * Collects the filter parameters for a detailed order report in a modal form, and keeps them in
 * fields after the dialog closes. createDialogArea builds a six-column grid with these parts: a
 * date range, a grouping choice, client and seller pickers, and eight status checkboxes. When the
 * logged-in company's preference enables order lots, it also adds a product and lot section. The
 * picker buttons write the chosen entity straight into the cliente, vendedor and produto fields,
 * while okPressed copies the dates, grouping, status flags and lot number from the widgets just
 * before closing. Callers open the dialog and then read the results through the getters, because
 * the widgets no longer exist once it has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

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

public class ParametrosRelatorioPedidoDetalhadoDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private ClienteFornecedor cliente;
	private Funcionario vendedor;
	/**
	 * The three grouping codes shown in the combo, in display order. The label provider maps "C"
	 * to Cliente, "S" to Status, and anything else, here "V", to Vendedor.
	 */
	private List<String> listAgrupamento = Arrays.asList("S", "C", "V");
	/**
	 * Starts as "S" and is overwritten in okPressed with the combo's current selection, so reading
	 * it without a confirmed dialog gives this default or whatever setAgrupamento stored.
	 */
	private String agrupamento = "S";

	private Date dataInicial;
	private Date dataFinal;

	/**
	 * Each status flag is copied from its checkbox in okPressed. They stay false until
	 * confirmation or a setter call, even though every checkbox starts checked.
	 */
	private boolean todos;
	private boolean notaGerada;
	private boolean concluido;
	private boolean emAndamento;
	private boolean cancelado;
	private boolean fechado;
	private boolean concluidoParcialmente;
	private boolean aberto;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private ComboViewer cvAgrupamento;
	private Text txtCliente;
	private Text txtVendedor;
	private Button btnTodos;
	private Button btnAberto;
	private Button btnNotaGerada;
	private Button btnConcludo;
	private Button btnEmAndamento;
	private Button btnCancelado;
	private Button btnFechado;
	private Button btnConcludoParcialmente;

	private Text txtProduto;
	/**
	 * Set only by the product picker in the lot section, so it stays null when utilizarLotePedido
	 * is false. getProdutoId turns it into an id or null.
	 */
	private Produto produto = null;
	private Text txtNumeroLote;
	/**
	 * Trimmed lot text captured in okPressed; getNmrLote reports an empty value as null.
	 */
	private String nmrLote;
	/**
	 * Read once when the dialog object is created. It decides both whether the lot section is
	 * built and the initial height, 500 instead of 430.
	 */
	private boolean utilizarLotePedido = PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarLotePedido();

	/**
	 * Every row fills the six grid columns exactly. For example, the date row uses 1+1+1+3 and the
	 * grouping row uses 1+2 plus three filler labels, so a widget added without adjusting a span
	 * shifts every later row.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		setTituloSection("Filtros");

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(container, SWT.BORDER,
				DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDataIncial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDataIncial.widthHint = 110;
		dtInicial.setLayoutData(gdDataIncial);

		Label lblDataFinal = new Label(container, SWT.NONE);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(container, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		// Spanning three columns makes the date row add up to six: label, start chooser, label and
		// this end chooser.
		GridData gdDataFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdDataFinal.widthHint = 110;
		dtFinal.setLayoutData(gdDataFinal);

		Label lblAgrupamento = new Label(container, SWT.NONE);
		lblAgrupamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAgrupamento, true, true);
		lblAgrupamento.setText("Agrupamento");

		cvAgrupamento = new ComboViewer(container, SWT.READ_ONLY);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listAgrupamento);
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// "C" is compared exactly but "S" ignoring case, so a lowercase "s" still shows
				// Status while a lowercase "c" falls through to Vendedor.
				if (element.toString().equals("C")) {
					return "Cliente";
				} else if (element.toString().equalsIgnoreCase("S")) {
					return "Status";
				}
				return "Vendedor";
			}
		});
		Combo comboAgrupamento = cvAgrupamento.getCombo();
		comboAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(comboAgrupamento);
		// Preselects index 0, which is "S", matching the field's default, so okPressed finds a
		// selection even if the user never touches the combo.
		comboAgrupamento.select(0);

		// Three filler labels complete the six-column row after the label and the two-column
		// combo.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		// Read-only and disabled, so the displayed name changes only through the pick and clear
		// buttons below.
		txtCliente = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		txtCliente.setEditable(false);
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);

		Button btnSelecionarCliente = new Button(container, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled selection keeps the current client and its displayed name.
				ClienteFornecedor clienteSelecionado = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (clienteSelecionado != null) {
					cliente = clienteSelecionado;
					txtCliente.setText(cliente.getNome());
				}
			}
		});
		formToolkit.adapt(btnSelecionarCliente, true, true);
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCliente = new Button(container, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing resets both the field and the text, so getCliente returns null after
				// confirmation.
				cliente = null;
				txtCliente.setText("");
			}
		});
		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// Filler label: the label, the two-column text and the two buttons take five of the six
		// columns.
		new Label(container, SWT.NONE);

		Label lblVendedor = new Label(container, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");

		txtVendedor = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		txtVendedor.setEnabled(false);
		formToolkit.adapt(txtVendedor, true, true);

		Button btnSelecionarVendedor = new Button(container, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same pattern applies as for cliente: a cancelled selection keeps the
				// current vendedor and its displayed name.
				Funcionario vendedorSelecionado = DialogHelper.openFuncionarioSelectionDialog();
				if (vendedorSelecionado != null) {
					vendedor = vendedorSelecionado;
					// Shows getCodigoNome rather than a bare name, unlike the client field which
					// shows getNome.
					txtVendedor.setText(vendedor.getCodigoNome());
				}
			}
		});
		formToolkit.adapt(btnSelecionarVendedor, true, true);
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoverVendedor = new Button(container, SWT.NONE);
		btnRemoverVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				vendedor = null;
				txtVendedor.setText("");
			}
		});
		formToolkit.adapt(btnRemoverVendedor, true, true);
		btnRemoverVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		new Label(container, SWT.NONE);

		// The section spans all six columns. Its inner composite uses three columns, so the eight
		// checkboxes plus one filler label make three full rows.
		Section sctnStatus = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		sctnStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1));
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");

		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(3, false));

		btnTodos = new Button(compositeStatus, SWT.CHECK);
		btnTodos.setSelection(true);
		formToolkit.adapt(btnTodos, true, true);
		btnTodos.setText("Todos");

		btnAberto = new Button(compositeStatus, SWT.CHECK);
		btnAberto.setSelection(true);
		formToolkit.adapt(btnAberto, true, true);
		btnAberto.setText("Aberto");

		btnConcludoParcialmente = new Button(compositeStatus, SWT.CHECK);
		btnConcludoParcialmente.setSelection(true);
		formToolkit.adapt(btnConcludoParcialmente, true, true);
		btnConcludoParcialmente.setText("Concluído parcialmente");

		btnFechado = new Button(compositeStatus, SWT.CHECK);
		btnFechado.setSelection(true);
		formToolkit.adapt(btnFechado, true, true);
		btnFechado.setText("Fechado");

		btnCancelado = new Button(compositeStatus, SWT.CHECK);
		btnCancelado.setSelection(true);
		formToolkit.adapt(btnCancelado, true, true);
		btnCancelado.setText("Cancelado");

		btnEmAndamento = new Button(compositeStatus, SWT.CHECK);
		btnEmAndamento.setSelection(true);
		formToolkit.adapt(btnEmAndamento, true, true);
		btnEmAndamento.setText("Em Andamento");

		btnConcludo = new Button(compositeStatus, SWT.CHECK);
		btnConcludo.setSelection(true);
		formToolkit.adapt(btnConcludo, true, true);
		btnConcludo.setText("Concluído");

		btnNotaGerada = new Button(compositeStatus, SWT.CHECK);
		btnNotaGerada.setSelection(true);
		formToolkit.adapt(btnNotaGerada, true, true);
		btnNotaGerada.setText("Nota Gerada");

		new Label(compositeStatus, SWT.NONE);

		// The lot section exists only under this preference. When it is skipped, txtProduto and
		// txtNumeroLote stay null, which is why okPressed guards the lot read.
		if (utilizarLotePedido) {
			Section sctnLote = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
			GridData gdSctnLote = new GridData(SWT.FILL, SWT.FILL, false, false, 7, 1);
			gdSctnLote.widthHint = 316;
			sctnLote.setLayoutData(gdSctnLote);
			formToolkit.paintBordersFor(sctnLote);
			sctnLote.setText("Lote");

			Composite compositeLote = formToolkit.createComposite(sctnLote, SWT.NONE);
			formToolkit.paintBordersFor(compositeLote);
			sctnLote.setClient(compositeLote);
			// Seven columns: the label, the four-column product text and the two buttons fill the
			// first row, then the lot label and lot field follow with two filler labels.
			compositeLote.setLayout(new GridLayout(7, false));

			Label lblProduto = new Label(compositeLote, SWT.NONE);
			lblProduto.setText("Produto");
			lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblProduto, true, true);

			txtProduto = new Text(compositeLote, SWT.BORDER);
			txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
			txtProduto.setEditable(false);
			txtProduto.setEnabled(false);
			gdSctnLote.widthHint = 229;

			Button btnSelectProduto = new Button(compositeLote, SWT.NONE);
			btnSelectProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// A cancelled pick returns null and keeps the previous product, which is then
					// shown again. Once any product is set, the grouping combo is disabled, so
					// okPressed reads whatever grouping was selected before.
					Produto produtoSelecionado = openSelecaoProduto();
					if (produtoSelecionado != null) {
						produto = produtoSelecionado;
					}
					setTextProduto(produto);
					if (produto != null) {
						comboAgrupamento.setEnabled(false);
					}
				}

			});
			btnSelectProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			formToolkit.adapt(btnSelectProduto, true, true);

			Button btnLimparProduto = new Button(compositeLote, SWT.NONE);
			btnLimparProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The text is blanked here because setTextProduto ignores null and would
					// otherwise leave the old description in place.
					txtProduto.setText("");
					produto = null;
					setTextProduto(produto);
				}
			});
			btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			formToolkit.adapt(btnLimparProduto, true, true);

			Label lblLote = new Label(compositeLote, SWT.NONE);
			lblLote.setText("Lote");
			formToolkit.adapt(lblLote, true, true);

			txtNumeroLote = new Text(compositeLote, SWT.BORDER);
			txtNumeroLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			new Label(compositeLote, SWT.NONE);
			new Label(compositeLote, SWT.NONE);
		}

		return area;
	}

	@Override
	protected void okPressed() {
		// Values must be copied before super.okPressed, which closes the dialog and disposes its
		// widgets; reading them afterwards would fail.
		this.setarData();
		this.agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		this.todos = btnTodos.getSelection();
		this.emAndamento = btnEmAndamento.getSelection();
		this.aberto = btnAberto.getSelection();
		this.fechado = btnFechado.getSelection();
		this.notaGerada = btnNotaGerada.getSelection();
		this.concluido = btnConcludo.getSelection();
		this.cancelado = btnCancelado.getSelection();
		this.concluidoParcialmente = btnConcludoParcialmente.getSelection();

		// The lot text is read only when the section was built. Otherwise nmrLote keeps its
		// previous value, which is null for a fresh dialog.
		if (utilizarLotePedido) {
			if (txtNumeroLote != null) {
				this.nmrLote = txtNumeroLote.getText().trim();
			}
		}

		super.okPressed();
	}

	protected Produto openSelecaoProduto() {
		// Fetches the rows from ProdutoService each time the picker opens and passes them to the
		// list selection dialog. The caller treats a null result as no choice.
		List<Object[]> produtos = new ProdutoService().findAllForSelectioDialog(false);
		Produto prod = DialogHelper.openProdutoSelectionDialogList(produtos);
		return prod != null ? prod : null;
	}

	protected void setTextProduto(Produto produto) {
		// Formats the product as "(code) description": code 42 with description "Parafuso" gives
		// "(42) Parafuso". A null product leaves the text unchanged.
		if (produto != null) {
			txtProduto.setText(new StringBuilder().append("(").append(produto.getCodigoInterno()).append(") ")
					.append(produto.getDescricao()).toString());
		}
	}

	private void setarData() {
		// Called only from okPressed, while the two choosers still exist, so the stored dates are
		// the ones shown at confirmation.
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	/**
	 * Holds the client picked in the dialog, or null when none was picked or it was cleared.
	 * setCliente changes only the field, not the text shown in txtCliente.
	 */
	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public Funcionario getVendedor() {
		return vendedor;
	}

	/**
	 * As with setCliente, only the field changes; txtVendedor keeps its text.
	 */
	public void setVendedor(Funcionario vendedor) {
		this.vendedor = vendedor;
	}

	/**
	 * Null until okPressed or setDataInicial runs; after confirmation it is the value dtInicial
	 * reported.
	 */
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

	/**
	 * After confirmation this holds the combo's selected code; before that, it holds the default
	 * "S" or a value given to setAgrupamento.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}

	@Override
	protected Point getInitialSize() {
		// Taller by 70 pixels when the lot section is shown.
		return utilizarLotePedido ? new Point(400, 500) : new Point(400, 430);
	}

	@Override
	public String getTitleDialog() {
		return "Parâmetros relatório pedido detalhado";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório de pedido detalhado";
	}

	@Override
	public Image getImageDialog() {
		// No header image is supplied for this dialog.
		return null;
	}

	/**
	 * Exposes the checkbox widgets themselves. A setter replaces the widget that okPressed reads,
	 * and these widgets are disposed once the dialog closes, while the boolean getters keep the
	 * confirmed values.
	 */
	public Button getBtnTodos() {
		return btnTodos;
	}

	public void setBtnTodos(Button btnTodos) {
		this.btnTodos = btnTodos;
	}

	public Button getBtnAberto() {
		return btnAberto;
	}

	public void setBtnAberto(Button btnAberto) {
		this.btnAberto = btnAberto;
	}

	public Button getBtnNotaGerada() {
		return btnNotaGerada;
	}

	public void setBtnNotaGerada(Button btnNotaGerada) {
		this.btnNotaGerada = btnNotaGerada;
	}

	public Button getBtnConcludo() {
		return btnConcludo;
	}

	public void setBtnConcludo(Button btnConcludo) {
		this.btnConcludo = btnConcludo;
	}

	public Button getBtnEmAndamento() {
		return btnEmAndamento;
	}

	public void setBtnEmAndamento(Button btnEmAndamento) {
		this.btnEmAndamento = btnEmAndamento;
	}

	public Button getBtnCancelado() {
		return btnCancelado;
	}

	public void setBtnCancelado(Button btnCancelado) {
		this.btnCancelado = btnCancelado;
	}

	public Button getBtnFechado() {
		return btnFechado;
	}

	public void setBtnFechado(Button btnFechado) {
		this.btnFechado = btnFechado;
	}

	public Button getBtnConcludoParcialmente() {
		return btnConcludoParcialmente;
	}

	public void setBtnConcludoParcialmente(Button btnConcludoParcialmente) {
		this.btnConcludoParcialmente = btnConcludoParcialmente;
	}

	public boolean isTodos() {
		return todos;
	}

	public void setTodos(boolean todos) {
		this.todos = todos;
	}

	public boolean isNotaGerada() {
		return notaGerada;
	}

	public void setNotaGerada(boolean notaGerada) {
		this.notaGerada = notaGerada;
	}

	public boolean isConcluido() {
		return concluido;
	}

	public void setConcluido(boolean concluido) {
		this.concluido = concluido;
	}

	public boolean isEmAndamento() {
		return emAndamento;
	}

	public void setEmAndamento(boolean emAndamento) {
		this.emAndamento = emAndamento;
	}

	public boolean isCancelado() {
		return cancelado;
	}

	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}

	public boolean isFechado() {
		return fechado;
	}

	public void setFechado(boolean fechado) {
		this.fechado = fechado;
	}

	public boolean isConcluidoParcialmente() {
		return concluidoParcialmente;
	}

	public void setConcluidoParcialmente(boolean concluidoParcialmente) {
		this.concluidoParcialmente = concluidoParcialmente;
	}

	public boolean isAberto() {
		return aberto;
	}

	public void setAberto(boolean aberto) {
		this.aberto = aberto;
	}

	/**
	 * Null when no product was picked, when the product was cleared, or when the lot section was
	 * never built.
	 */
	public Long getProdutoId() {
		return produto != null ? produto.getId() : null;
	}

	/**
	 * Returns null for both an unset and an empty lot number, so callers need only one check. For
	 * example, input "  " is trimmed to "" in okPressed and then reported as null here.
	 */
	public String getNmrLote() {
		return nmrLote != null && !nmrLote.isEmpty() ? nmrLote : null;
	}

}
