/*
 * Collects the parameters for a commission report in a dialog: a required date range, an optional
 * seller, an optional client and a report layout chosen from a read-only combo. createDialogArea
 * builds three form sections and wires the search and clear buttons to the funcionario and cliente
 * fields and their read-only text boxes. okPressed copies both dates from the date widgets into
 * fields and closes only when both are set. After the dialog closes with OK, callers read the
 * choices back through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioComissionamentoDialog extends VelvonorDialog {

	/**
	 * One toolkit on the default display creates the sections and composites and adapts the labels
	 * and buttons, so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The order here is the order in the combo, and entry 0 is the one selected when the dialog
	 * opens.
	 */
	private List<String> modelos = Arrays.asList("Detalhado", "Resumido", "Marcas");

	private Text txtVendedor;
	private Funcionario funcionario = null;
	private ClienteFornecedor cliente = null;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * The default is in the same bracketed text form the selection listener stores, here for the
	 * first entry, so an untouched combo and the stored value agree.
	 */
	private String modelo = "[Detalhado]";
	/**
	 * None of these flags is tied to a widget in this dialog; each keeps false unless a caller
	 * sets it through its setter.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal;
	private boolean notaFiscalConsumidor;
	private boolean trocaDevolucao;
	private ComboViewer cvModelo;
	private Text txtCliente;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		sctnDialog.setExpanded(true);
		sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDialog);

		Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Eight columns: label (1) + start date spanning 5 + label (1) + end date (1) = 8, so both
		// dates fit on one row.
		compositeArea.setLayout(new GridLayout(8, false));

		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		// The INICIO and FIM kinds tell the adapter which end of the period each widget
		// represents; the dates are only read from them in setarData.
		dtInicial = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));

		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.FIM);

		Section sctnVendedorCliente = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnVendedorCliente);
		sctnVendedorCliente.setText("Filtros");
		sctnVendedorCliente.setExpanded(true);

		Composite compositeFiltros = new Composite(sctnVendedorCliente, SWT.NONE);
		formToolkit.adapt(compositeFiltros);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnVendedorCliente.setClient(compositeFiltros);
		// Four columns give each filter row a label, a text, a search button and a clear button,
		// so the vendedor and cliente controls form two rows.
		compositeFiltros.setLayout(new GridLayout(4, false));

		Label lblVendedor = new Label(compositeFiltros, SWT.NONE);
		lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendedor.setText("Vendedor");

		txtVendedor = new Text(compositeFiltros, SWT.BORDER);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled so the text can only change through the buttons, which keep it in step with the
		// funcionario field.
		txtVendedor.setEnabled(false);

		Button btnSelecionarVendedor = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection dialog's result replaces the current seller even if it is null,
				// and the text is then cleared by atualizarTextoFuncionario.
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVendedor, true, true);

		Button btnLimparVendedor = new Button(compositeFiltros, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null seller is what the dialog message describes as choosing none to get all
				// sellers.
				funcionario = null;
				atualizarTextoFuncionario();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);

		Label lblCliente = new Label(compositeFiltros, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(compositeFiltros, SWT.BORDER);
		txtCliente.setEnabled(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCliente, true, true);

		Button btnSelecionarCliente = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = DialogHelper.openClientesFornecedoresSelectionDialog();
				// A null result from the selection dialog leaves both the field and the text
				// empty.
				txtCliente.setText(cliente != null ? cliente.getNome() : "");
			}
		});
		formToolkit.adapt(btnSelecionarCliente, true, true);
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCliente = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				txtCliente.setText("");
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnModelo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnModelo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");

		Composite compositeModelo = new Composite(sctnModelo, SWT.NONE);
		formToolkit.adapt(compositeModelo);
		formToolkit.paintBordersFor(compositeModelo);
		sctnModelo.setClient(compositeModelo);
		compositeModelo.setLayout(new GridLayout(1, false));

		// READ_ONLY keeps the user to the three entries in modelos.
		this.cvModelo = new ComboViewer(compositeModelo, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});
		cvModelo.setInput(modelos);
		cvModelo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Stores the selection's text form, not the element, for example "[Resumido]"
				// after choosing the second entry; getModelo returns exactly this string.
				String selecao = cvModelo.getSelection().toString();
				ParametrosRelatorioComissionamentoDialog.this.setModelo(selecao);
			}
		});

		Combo comboModelo = cvModelo.getCombo();
		comboModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Shows the first entry on open; modelo already holds the matching default text.
		comboModelo.select(0);
		formToolkit.paintBordersFor(comboModelo);

		return area;
	}

	/**
	 * Called after every change to funcionario so the disabled text shows the code-and-name text,
	 * or nothing when no seller is chosen.
	 */
	protected void atualizarTextoFuncionario() {
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}

	@Override
	protected Point getInitialSize() {
		// Width 400 and height 410, tall enough for the three sections.
		return new Point(400, 410);
	}

	@Override
	protected void okPressed() {
		setarData();
		if(dataInicial == null || dataFinal == null) {
			this.setErrorMessage("Informe o período");
			return;
		}
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Relatório de vendas");
		super.configureShell(newShell);
	}

	/**
	 * Copies both widget values into fields; either may be null when the user left that date
	 * empty.
	 */
	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	/**
	 * Filled only by okPressed, so it is meaningful once the dialog has closed with OK.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public Funcionario getFuncionario() {
		return this.funcionario;
	}

	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	public boolean isSat() {
		return sat;
	}

	public void setSat(boolean sat) {
		this.sat = sat;
	}

	public void setAuxiliarVenda(boolean auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public boolean isNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(boolean notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public boolean isNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de comissionamentos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um vendedor (ou nenhum para todos) para ter um relatório de comissionamento";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Returns the bracketed selection text or the default, never one of the bare strings in
	 * modelos.
	 */
	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

}
