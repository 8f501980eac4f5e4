/*
 * Shows the logged user's cash-register movements in a filterable table with totals of entries,
 * exits and cash on hand. The Atualizar action is built in the constructor; createPartControl then
 * lays out the widgets, puts the action on the form toolbar and runs it once to load the data.
 * Refreshing reloads the table from MovimentacaoCaixaService and rewrites the three read-only
 * totals, while typing in the filter only re-applies MovimentacaoCaixaFilter to the rows already
 * loaded.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.telas.filtros.MovimentacaoCaixaFilter;

import java.text.DateFormat;
import java.text.DecimalFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Movimentações do caixa do usuário logado (Financeiro > Caixa > Movimentação de caixa, pelo
 * OpenViewMovimentacaoCaixaCommand), com o filtro de texto e os totais de entradas, saídas e do
 * saldo em caixa. A ConferenciaMovimentacaoCaixaView é a consulta por período e usuário.
 */
public class MovimentacaoCaixaView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.movimentacaoCaixaView";

	/**
	 * Display.getCurrent() is null off the UI thread, so the view must be constructed on it; the
	 * toolkit is released in dispose().
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private final MovimentacaoCaixaService service = new MovimentacaoCaixaService();
	/**
	 * The same filter instance is added to the viewer and updated from the text box, which is what
	 * links the two.
	 */
	private final MovimentacaoCaixaFilter filtro = new MovimentacaoCaixaFilter();
	private TableViewer tvMovimentacao;
	private Text txtFiltro;
	private Text txtEntradaCaixa;
	private Text txtSaidaCaixa;
	private Text txtTotalCaixa;
	private Action actionAtualizar;

	/**
	 * The action must exist before createPartControl, which adds it to the toolbar; its run()
	 * touches the widgets, so it can only run once they exist.
	 */
	public MovimentacaoCaixaView() {
		createActions();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmMovimentacao = toolkit.createForm(container);
		frmMovimentacao.setImage(ResourceManager.getPluginImage("caixa/cofre32.png"));
		toolkit.paintBordersFor(frmMovimentacao);
		frmMovimentacao.setText("Movimentação do caixa");
		// Six columns: the filter label plus the filter text spanning 5 fill the first row, the
		// table spans all 6, and the three totals take 2 columns each (label and text), so they
		// share one row.
		frmMovimentacao.getBody().setLayout(new GridLayout(6, false));

		Label lblFiltro = new Label(frmMovimentacao.getBody(), SWT.NONE);
		toolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		txtFiltro = new Text(frmMovimentacao.getBody(), SWT.BORDER);
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release and filters the loaded rows in place; no service call
				// is made.
				filtro.setSearchText(txtFiltro.getText());
				tvMovimentacao.refresh();
			}
		});
		toolkit.adapt(txtFiltro, true, true);

		tvMovimentacao = new TableViewer(frmMovimentacao.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider accepts the list or array that actionAtualizar passes to setInput.
		tvMovimentacao.setContentProvider(ArrayContentProvider.getInstance());
		tvMovimentacao.addFilter(filtro);
		Table table = tvMovimentacao.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		toolkit.paintBordersFor(table);

		addColuna("Nº mov", 70, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCaixa) element).getId().toString();
			}
		});
		addColuna("Data/Hora", 140, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DateFormat.getDateTimeInstance().format(((MovimentacaoCaixa) element).getDataMovimentacao());
			}
		});
		addColuna("Tipo", 80, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Only 'E' shows Entrada; any other type shows Saída.
				return ((MovimentacaoCaixa) element).getTipoMovimentacao() == 'E' ? "Entrada" : "Saída";
			}
		});
		addColuna("Status", 100, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return getDescricaoStatus(((MovimentacaoCaixa) element).getStatus());
			}
		});
		addColuna("Motivo", 350, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCaixa) element).getMotivo();
			}
		});
		addColuna("Valor", 100, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MovimentacaoCaixa movimentacao = (MovimentacaoCaixa) element;
				// A null value shows an empty cell rather than a formatted zero.
				return movimentacao.getValor() == null ? "" : DecimalFormat.getCurrencyInstance().format(movimentacao.getValor());
			}
		});

		txtEntradaCaixa = addTotalizador(frmMovimentacao.getBody(), "Total entradas");
		txtSaidaCaixa = addTotalizador(frmMovimentacao.getBody(), "Total saídas");
		txtTotalCaixa = addTotalizador(frmMovimentacao.getBody(), "Total em caixa");

		frmMovimentacao.getToolBarManager().add(actionAtualizar);
		// update(true) makes the toolbar show the action added after the form was built.
		frmMovimentacao.getToolBarManager().update(true);

		// Loads the data once as the view opens; if the cash register is closed, the table and
		// totals stay empty.
		actionAtualizar.run();
	}

	/**
	 * Columns appear in call order, and tvMovimentacao must already exist.
	 */
	private void addColuna(String titulo, int largura, ColumnLabelProvider labelProvider) {
		TableViewerColumn coluna = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		coluna.setLabelProvider(labelProvider);
		coluna.getColumn().setWidth(largura);
		coluna.getColumn().setText(titulo);
	}

	/**
	 * Each call adds a right-aligned label and a read-only 120-pixel text, using 2 of the grid's 6
	 * columns.
	 */
	private Text addTotalizador(Composite parent, String titulo) {
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(label, true, true);
		label.setText(titulo);
		Text text = new Text(parent, SWT.BORDER | SWT.RIGHT);
		GridData gdText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdText.widthHint = 120;
		text.setLayoutData(gdText);
		text.setEditable(false);
		toolkit.adapt(text, true, true);
		return text;
	}

	/** Os mesmos códigos de status que a ConferenciaMovimentacaoCaixaView mostra. */
	private static String getDescricaoStatus(String status) {
		// Matching ignores case, so "sa" gives Sangria; null or an unknown code gives an empty
		// string. Two-letter codes are separate cases, so "SV" is Serviço, not Suprimento.
		if (status == null) {
			return "";
		}
		switch (status.toUpperCase()) {
		case "E":
			return "Estorno";
		case "C":
			return "Compra";
		case "V":
			return "Venda";
		case "T":
			return "Transferência";
		case "SA":
			return "Sangria";
		case "S":
			return "Suprimento";
		case "SV":
			return "Serviço";
		case "TR":
			return "Troco";
		case "CA":
			return "Cancelamento";
		default:
			return "";
		}
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// the totals are those of the logged user's open cash register
				if (CaixaHelper.getCaixaUsuarioLogado() == null) {
					// Warns and returns before setInput, leaving whatever the table and totals
					// showed before.
					NotifierHelper.notifyWarn("Atenção!", "Seu caixa está fechado. Abra-o primeiro para ver as suas movimentações.");
					return;
				}
				// The totals come from parameterless service calls; only the table query is given
				// the cash register.
				tvMovimentacao.setInput(service.findAllByCaixa(CaixaHelper.getCaixaUsuarioLogado()));
				// Uses the default locale's currency format.
				txtEntradaCaixa.setText(DecimalFormat.getCurrencyInstance().format(service.getTotalEntradaSemEstornoCaixa()));
				txtSaidaCaixa.setText(DecimalFormat.getCurrencyInstance().format(service.getTotalSaidaSemEstornoCaixa()));
				txtTotalCaixa.setText(DecimalFormat.getCurrencyInstance().format(service.getTotalEmCaixa()));
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}

	@Override
	public void setFocus() {
		// createPartControl must have run first, since the table is created there.
		tvMovimentacao.getTable().setFocus();
	}

	@Override
	public void dispose() {
		// The toolkit was created with the view, so it is released here before the part's own
		// disposal.
		toolkit.dispose();
		super.dispose();
	}
}
