package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosRelatorioProdutosReservadosDialog extends VelvonorDialog {
	/**
	 * Optional client filter; null means no client was chosen or it was cleared.
	 */
	private ClienteFornecedor clifor;
	private Integer tipo = 0;
	/**
	 * Optional product filter; null when none is chosen or after the clear button.
	 */
	private Produto produto;
	/**
	 * Built when the dialog object is created, using the display of the calling thread; it styles
	 * the sections and the controls placed inside them.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Text txtProduto;
	private Button btnProduto;
	private Text txtCliente;
	

	public ParametrosRelatorioProdutosReservadosDialog() {
		// Takes its shell style from the shell that ShellHelper returns as modal, so this dialog
		// opens with the same style flags.
		setShellStyle(ShellHelper.getModalShell().getStyle());		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Section sctnTipo = toolkit.createSection(container, Section.TITLE_BAR);
		GridData gd_sctnTipo = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gd_sctnTipo.widthHint = 372;
		sctnTipo.setLayoutData(gd_sctnTipo);
		toolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		sctnTipo.setExpanded(true);
		
		Composite compositeStatus = toolkit.createComposite(sctnTipo, SWT.NONE);
		toolkit.paintBordersFor(compositeStatus);
		sctnTipo.setClient(compositeStatus);
		// Five columns hold the five radio buttons on one row.
		compositeStatus.setLayout(new GridLayout(5, false));

		// Pre-selected to match the default tipo of 0 that createDialogArea sets at its end.
		Button btnTodos = new Button(compositeStatus, SWT.RADIO);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 0;
			}
		});
		btnTodos.setText("Todos");
		btnTodos.setSelection(true);
		toolkit.adapt(btnTodos, true, true);

		Button btnPedidos = new Button(compositeStatus, SWT.RADIO);
		btnPedidos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 1;
			}
		});
		btnPedidos.setText("Pedidos");
		toolkit.adapt(btnPedidos, true, true);

		Button btnOrdemServico = new Button(compositeStatus, SWT.RADIO);
		btnOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 2;
			}
		});
		btnOrdemServico.setText("Ordem de serviço");
		toolkit.adapt(btnOrdemServico, true, true);

		Button btnContaGourmet = new Button(compositeStatus, SWT.RADIO);
		btnContaGourmet.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 3;
			}
		});
		toolkit.adapt(btnContaGourmet, true, true);
		btnContaGourmet.setText("Conta Gourmet");

		Button btnDelivery = new Button(compositeStatus, SWT.RADIO);
		btnDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 4;
			}
		});
		btnDelivery.setText("Deliverys");
		toolkit.adapt(btnDelivery, true, true);
		new Label(compositeStatus, SWT.NONE);
		
		Section sctnFiltro = toolkit.createSection(container, Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		toolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtro");
		sctnFiltro.setExpanded(true);
		
		Composite compositeFiltro = toolkit.createComposite(sctnFiltro, SWT.NONE);
		toolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		// Five columns per row: a label, a text field, a search button and a clear button. The
		// product's clear button spans two cells, and the client row is padded with an empty label
		// instead.
		compositeFiltro.setLayout(new GridLayout(5, false));
		
		Label lblProduto = new Label(compositeFiltro, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		
		txtProduto = new Text(compositeFiltro, SWT.BORDER);
		// Disabled, so product text can only come from the chooser and be removed by the clear
		// button.
		txtProduto.setEnabled(false);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		toolkit.adapt(txtProduto, true, true);
		
		btnProduto = new Button(compositeFiltro, SWT.NONE);
		btnProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// produto is only replaced when a product is chosen, so cancelling the chooser keeps
				// a product chosen earlier together with its description in the text field.
				Produto selecionado = DialogHelper.openProdutoSelectionDialog(true);
				if (selecionado == null) {
					return;
				}
				produto = selecionado;
				txtProduto.setText(produto.getDescricao());
			}
		});
		btnProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnProduto, true, true);
		
		Button btnLimparProduto = new Button(compositeFiltro, SWT.NONE);
		btnLimparProduto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the text and the filter together, keeping what is shown in step with what
				// getProduto returns.
				txtProduto.setText("");
				produto = null;
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		toolkit.adapt(btnLimparProduto, true, true);
		
		Label lblCliente = new Label(compositeFiltro, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeFiltro, SWT.BORDER);
		// Disabled like the product field; the client is set only through the chooser below.
		txtCliente.setEnabled(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		toolkit.adapt(txtCliente, true, true);
		
		Button btnCliente = new Button(compositeFiltro, SWT.NONE);
		btnCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Loads all clients on each click; as with the product, a cancelled choice keeps
				// the earlier clifor together with the name shown.
				ClienteFornecedor selecionado = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAllClientes());
				if (selecionado == null) {
					return;
				}
				clifor = selecionado;
				
				txtCliente.setText(clifor.getNome());
			}
		});
		toolkit.adapt(btnCliente, true, true);
		btnCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparCliente = new Button(compositeFiltro, SWT.NONE);
		toolkit.adapt(btnLimparCliente, true, true);
		// Empty label fills the fifth cell of the client row, since its clear button spans only
		// one column, unlike the product's.
		new Label(compositeFiltro, SWT.NONE);
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Drops the client filter and empties the shown name together.
				clifor = null;
				txtCliente.setText("");
			}
		});
		produto = null;
		clifor = null;
		tipo = 0;
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(490, 360);
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de produtos reservados";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o filtro que deseja para gerar o relatório de produtos reservados";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public Integer getTipo() {
		return tipo;
	}

	public Produto getProduto() {
		return produto;
	}
}
