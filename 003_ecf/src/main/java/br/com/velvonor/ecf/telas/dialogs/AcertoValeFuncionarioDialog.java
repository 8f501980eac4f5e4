/*
 * A JFace dialog for settling a funcionario's open vales. The user builds a list of vales, sees
 * their summed total and picks a settlement date; on OK each vale goes to ValeService for
 * settlement. The `vales` list is state that all the parts share. The table shows that list object
 * directly. The reload, add and remove buttons change it or replace it, and setTotalVale adds it
 * up again after each change. createDialogArea has to run before okPressed or setTotalVale,
 * because both read widgets it creates.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ValeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class AcertoValeFuncionarioDialog extends VelvonorDialog {

	/**
	 * The binding that is live now. initDataBinding replaces it, and atualizaBind disposes the old
	 * one before building a new one.
	 */
	DataBindingContext bindingContext;
	private ValeService valeService = new ValeService();
	private Text txtDataLancamento;
	private Text txtFuncionario;
	/**
	 * Starts empty, or as a copy of the constructor's list. The reload button swaps in a new list
	 * object, so the table's input has to be set again when that happens.
	 */
	private List<Vale> vales = Lists.newArrayList();
	private static Logger log = Logger.getLogger(AcertoValeFuncionarioDialog.class);
	private Text txtTotalVales;
	private TableViewer tvVales;
	/**
	 * Used both as the binding source for the name field and as the filter in every vale query and
	 * selection dialog.
	 */
	private Funcionario funcionario;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Gives an empty Funcionario, so the binding in initDataBinding always has a target. The vale
	 * list starts empty.
	 */
	public AcertoValeFuncionarioDialog() {
		funcionario = new Funcionario();
	}

	/**
	 * The given vales are copied into this dialog's own list, so adding or removing rows here
	 * leaves the caller's list alone. valesFunc must not be null.
	 */
	public AcertoValeFuncionarioDialog(List<Vale> valesFunc, Funcionario funcionario) {
		this.vales.addAll(valesFunc);
		this.funcionario = funcionario;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two columns: right-aligned labels on the left, fields on the right.
		Composite compositeAcerto = (Composite) super.createDialogArea(parent);
		compositeAcerto.setLayout(new GridLayout(2, false));

		setTituloSection("Acerto");

		Label lblFuncionario = new Label(compositeAcerto, SWT.NONE);
		lblFuncionario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFuncionario.setText("Funcionário");

		txtFuncionario = new Text(compositeAcerto, SWT.BORDER);
		txtFuncionario.setEditable(false);
		formToolkit.adapt(txtFuncionario, true, true);
		txtFuncionario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblDataLanamento = new Label(compositeAcerto, SWT.NONE);
		lblDataLanamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataLanamento.setText("Data do acerto");

		DateChooserComboAdapter dateChooserDataLancamento = new DateChooserComboAdapter(compositeAcerto, SWT.BORDER,
				DateChooserComboAdapter.TipoDateChooser.HOJE);
		// okPressed later parses this Text's content as the settlement date.
		this.txtDataLancamento = dateChooserDataLancamento.getControl();
		GridData gdTxtDataLancamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtDataLancamento.widthHint = 100;
		txtDataLancamento.setLayoutData(gdTxtDataLancamento);

		// Spans both columns and takes the spare vertical space, so the vale table grows with the
		// dialog.
		Section sctnVales = formToolkit.createSection(compositeAcerto, Section.TITLE_BAR);
		sctnVales.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.paintBordersFor(sctnVales);
		sctnVales.setText("Vales");

		Composite compositeVales = formToolkit.createComposite(sctnVales, SWT.NONE);
		formToolkit.paintBordersFor(compositeVales);
		sctnVales.setClient(compositeVales);
		// Column one holds the reload, add and remove buttons and the total label; column two
		// holds the table and the total field.
		compositeVales.setLayout(new GridLayout(2, false));

		Button btnTodosVales = new Button(compositeVales, SWT.NONE);
		btnTodosVales.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Replaces the list with every open vale of this funcionario, discarding manual
				// additions and removals; the total field is recalculated here.
				vales = valeService.findAllValesStatusFuncionario(Status.ABERTO, funcionario);
				// A new input is needed here because `vales` now points to a different list;
				// refresh alone would keep showing the old one.
				tvVales.setInput(vales);
				setTotalVale();
				tvVales.refresh();
			}
		});
		btnTodosVales.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		btnTodosVales.setToolTipText("Todos vales");
		btnTodosVales.setImage(ResourceManager.getPluginImage("funcoes/reiniciar16.png"));
		formToolkit.adapt(btnTodosVales, true, true);
		btnTodosVales.setEnabled(true);

		tvVales = new TableViewer(compositeVales, SWT.BORDER | SWT.FULL_SELECTION);
		tvVales.setContentProvider(ArrayContentProvider.getInstance());
		// The input is the `vales` list itself. Adding or removing items only needs refresh(), not
		// a new input.
		tvVales.setInput(vales);

		Table tableVales = tvVales.getTable();
		tableVales.setLinesVisible(true);
		tableVales.setHeaderVisible(true);
		// Spans three rows, so the three buttons stack beside it in the first column.
		tableVales.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));

		TableViewerColumn tvcIdVale = new TableViewerColumn(tvVales, SWT.NONE);
		TableColumn tblclmnId = tvcIdVale.getColumn();

		tvcIdVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Vale) element).getId().toString();
			}
		});

		tblclmnId.setWidth(100);
		tblclmnId.setText("ID");

		TableViewerColumn tvcDataVale = new TableViewerColumn(tvVales, SWT.NONE);
		TableColumn tblclmnData = tvcDataVale.getColumn();

		tvcDataVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((Vale) element).getDataVale());
			}
		});

		tblclmnData.setWidth(100);
		tblclmnData.setText("Data");

		TableViewerColumn tvcValorVale = new TableViewerColumn(tvVales, SWT.NONE);
		TableColumn tblclmnValor = tvcValorVale.getColumn();

		tvcValorVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The BigDecimal is turned into its plain string and passed to the shared money
				// formatter, the same path setTotalVale uses for the total.
				return FormatterHelper.formatarValorMonetario(((Vale) element).getValor().toString());
			}
		});

		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		Button brnAdicionarVale = new Button(compositeVales, SWT.NONE);
		brnAdicionarVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Vale valeSelecionado = DialogHelper.openValeFuncionarioSelectionDialog(Status.ABERTO, funcionario);
				// Duplicates are judged by Vale.equals, so a vale already in the list is not added
				// again. A null result adds nothing.
				boolean adicionarVale = !vales.contains(valeSelecionado);
				if (adicionarVale && valeSelecionado != null) {
					vales.add(valeSelecionado);
				}
				// The total and binding are rebuilt even when nothing was added.
				setTotalVale();
				atualizaBind();
				tvVales.refresh();
			}
		});
		GridData gdBtnAdicionarVale = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		gdBtnAdicionarVale.widthHint = 67;
		brnAdicionarVale.setLayoutData(gdBtnAdicionarVale);
		brnAdicionarVale.setToolTipText("Adicionar vale");
		brnAdicionarVale.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(brnAdicionarVale, true, true);
		brnAdicionarVale.setEnabled(true);

		Button btnRemoverVale = new Button(compositeVales, SWT.NONE);
		btnRemoverVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Vale vale = (Vale) SelectionHelper.getObject(tvVales.getSelection());
				// With no row selected, the handler returns and the list, total and error message
				// stay as they were.
				if (vale == null)
					return;
				vales.remove(vale);
				setTotalVale();
				atualizaBind();
				tvVales.refresh();
			}
		});
		btnRemoverVale.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		btnRemoverVale.setToolTipText("Remover vale");
		btnRemoverVale.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverVale, true, true);
		btnRemoverVale.setEnabled(true);

		Label lblTotalVales = new Label(compositeVales, SWT.NONE);
		lblTotalVales.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalVales.setText("Total vale(s)");

		txtTotalVales = new Text(compositeVales, SWT.BORDER);
		// Placeholder only; setTotalVale overwrites it at the end of createDialogArea.
		txtTotalVales.setText("0,00");
		txtTotalVales.setEditable(false);
		GridData gdTxtTotalVales = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtTotalVales.widthHint = 85;
		txtTotalVales.setLayoutData(gdTxtTotalVales);

		// Must come after txtFuncionario exists, because the binding observes that widget.
		bindingContext = initDataBinding();

		// Disposes the context made just above and binds again. This also clears any error
		// message.
		atualizaBind();
		setTotalVale();
		tvVales.refresh();
		txtDataLancamento.forceFocus();
		return compositeAcerto;
	}

	/**
	 * Atualiza o campo com o total dos vales
	 */
	private void setTotalVale() {
		// BigDecimal addition keeps exact cents. For example, vales of 10.00 and 2.50 give 12.50
		// before formatting, and an empty list gives zero. A vale with a null valor makes add
		// throw a NullPointerException.
		BigDecimal totalVale = BigDecimal.ZERO;
		for (Vale vale : vales) {
			totalVale = totalVale.add(vale.getValor());
		}
		txtTotalVales.setText(FormatterHelper.formatarValorMonetario(totalVale.toString()));
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, width 450 by height 410.
		return new Point(450, 410);
	}

	@Override
	protected void okPressed() {
		try {
			// The cash register check comes first. If it returns false, the dialog stays open and
			// nothing is settled.
			if (!CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra-o primeiro para depois lançar o vale"))
				return;
			// The service's parameter check can also stop the save, again leaving the dialog open.
			if (!valeService.validaParametros()) {
				return;
			}
			// Text that cannot be parsed throws ParseException, which the first catch below turns
			// into an error message.
			Date dtAcertoVale = FormatterHelper.parseDate(txtDataLancamento.getText());
			// Every date is checked before any vale is settled, so one bad date settles nothing.
			// With an empty list both loops are skipped, and the success message still appears
			// before the dialog closes.
			for (Vale vale : vales) {
				// Times are zeroed so only the day counts. A vale dated the 10th at 15:00 can be
				// settled on the 10th at 09:00, but a settlement dated the 9th is rejected.
				if (DateHelper.zerarHoras(dtAcertoVale).before(DateHelper.zerarHoras(vale.getDataVale()))) {
					setErrorMessage("A data do acerto não pode ser inferior a data do vale!");
					return;
				}
			}
			// Settlement runs one vale at a time; each settled vale leaves the list, so if a later
			// call throws, the dialog stays open with an error and only the unsettled vales.
			for (Vale vale : Lists.newArrayList(vales)) {
				valeService.gerarMovimentacaoAndContaByAcertoVale(vale, dtAcertoVale);
				vales.remove(vale);
			}

			MessageHelper.openInformation("Acerto salvo com sucesso!");
		} catch (ParseException e) {
			setErrorMessage("Informe a data do acerto corretamente!");
			return;
		} catch (Exception e) {
			log.error("Erro ao salvar o vale", e);
			setTotalVale();
			tvVales.refresh();
			setErrorMessage("Erro ao salvar o acerto dos vales!");
			return;
		}
		// Reached only after every vale is settled; this closes the dialog.
		super.okPressed();
	}

	/**
	 * Clears the error message and swaps the binding context for a new one. Callers rely on the
	 * field that initDataBinding sets, not on the return value.
	 */
	private DataBindingContext atualizaBind() {
		this.setErrorMessage(null);
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		return initDataBinding();
	}

	/**
	 * Binds the read-only funcionario text field to the funcionario's "codigoNome" property, read
	 * by bean-style reflection. With null update strategies the defaults apply, so the field shows
	 * the property's current value each time the binding is rebuilt.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue observeTextTxtFuncionarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtFuncionario);
		IObservableValue funcionariocodigoNomeValeServicegetValeObserveValue = PojoProperties.value("codigoNome").observe(funcionario);
		bindingContext.bindValue(observeTextTxtFuncionarioObserveWidget, funcionariocodigoNomeValeServicegetValeObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Title text supplied to the VelvonorDialog base; the message and image below are supplied the
	 * same way.
	 */
	@Override
	public String getTitleDialog() {
		return "Acerto de Vale";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os vales do funcionário para efetuar o acerto";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("movimentacaoBancaria/saldoInicial32.png");
	}
}
