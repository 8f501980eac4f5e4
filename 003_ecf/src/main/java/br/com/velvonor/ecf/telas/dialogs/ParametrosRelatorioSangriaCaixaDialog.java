/*
 * Collects the filters for the cash register withdrawal and supply report: one register typed by
 * number or several picked from a list, a date period, a model taken from the
 * TipoMovimentacoesSangriaSuprimento values, and a list of companies. Leaving the number field
 * looks up that register and copies its opening and closing dates into the date choosers. Picking
 * a list of registers locks the number field and makes the choosers read-only until the clear
 * button unlocks them. On OK, okPressed takes the period from the single register, from the span
 * of the list, or from the choosers, then reads the model and closes; callers read everything
 * through the getters afterwards.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosRelatorioSangriaCaixaDialog extends VelvonorDialog {

	/**
	 * Builds this dialog's own toolkit on the default display. It adapts the two register buttons
	 * and creates the companies section and its composite.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ParametrosRelatorioSangriaCaixaDialog.class);
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private Text txtNumeroCaixa;
	private Caixa caixa;
	private ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento modelo;
	/**
	 * The presence of any entries here decides where okPressed takes the period from. The list is
	 * replaced wholesale by the selection dialog's result and is cleared in place by the clear
	 * button and at each createDialogArea.
	 */
	private java.util.List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
	private ComboViewer cvModelo;
	private Section sctnEmpresas;
	/**
	 * This list is the table's input object, so adding and removing entries followed by refresh is
	 * what updates the table. getEmpresas seeds it with the logged-in company whenever it is
	 * empty.
	 */
	private java.util.List<Empresa> empresas = new ArrayList<Empresa>();
	private TableViewer tvEmpresas;

	@Override
	protected Control createDialogArea(Composite parent) {
		// Resets the register choice each time the area is built. The companies list is not reset
		// here, so reopening the same instance keeps the companies chosen before.
		listaCaixasSelecionados.clear();
		caixa = null;
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblNumeroCaixa = new Label(container, SWT.NONE);
		lblNumeroCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumeroCaixa.setText("N\u00BA Caixa ");

		txtNumeroCaixa = new Text(container, SWT.BORDER);
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaCaixa();
			}
		});

		// Rejects an edit whose first inserted character is not a digit. Deletions pass because
		// their text is empty and their key is backspace or delete.
		txtNumeroCaixa.addVerifyListener(e -> {
			if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL && !e.text.isEmpty() && !Character.isDigit(e.text.charAt(0)))
				e.doit = false;
		});
		GridData gdTxtNumeroCaixa = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtNumeroCaixa.widthHint = 180;
		txtNumeroCaixa.setLayoutData(gdTxtNumeroCaixa);

		Button btnSelecionarCaixa = new Button(container, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelecionarCaixaCheckboxDialog dialog = new SelecionarCaixaCheckboxDialog(new CaixaService().findAllDtFechamentoDecrescente(), listaCaixasSelecionados);
				// On OK the returned list replaces the current one instead of being merged, and
				// the text field shows the dialog's summary of it. A non-empty choice drops any
				// single looked-up register and locks the number and date inputs, so the period
				// can only come from the list.
				if (dialog.open() == Window.OK) {
					listaCaixasSelecionados = dialog.getListaCaixasSelecionados();
					txtNumeroCaixa.setText(dialog.montaListaCaixas());

					if (listaCaixasSelecionados != null && !listaCaixasSelecionados.isEmpty()) {
						caixa = null;
						txtNumeroCaixa.setEnabled(false);
						dtFinal.setEditable(false);
						dtInicial.setEditable(false);
					}
				}
			}
		});
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCaixa, true, true);

		Button btnLimparCaixa = new Button(container, SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Undoes everything a list choice did. The dates already in the choosers are kept,
				// though they become editable again.
				listaCaixasSelecionados.clear();
				caixa = null;
				txtNumeroCaixa.setText("");
				dtFinal.setEditable(true);
				dtInicial.setEditable(true);
				txtNumeroCaixa.setEnabled(true);
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);

		Label lblPeriodo = new Label(container, SWT.NONE);
		lblPeriodo.setText("Período de");

		dtInicial = new DateChooserComboAdapter(container);
		// This uses the same shape of GridData as the labels in this row.
		GridData gddateChooserComboAdapter = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddateChooserComboAdapter.widthHint = 100;
		dtInicial.setLayoutData(gddateChooserComboAdapter);

		Label lblAte = new Label(container, SWT.NONE);
		GridData gdlblAte = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdlblAte.widthHint = 19;
		lblAte.setLayoutData(gdlblAte);
		lblAte.setText("at\u00E9");

		dtFinal = new DateChooserComboAdapter(container);
		GridData gddateChooserComboAdapter1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gddateChooserComboAdapter1.widthHint = 100;
		dtFinal.setLayoutData(gddateChooserComboAdapter1);

		// Empty cell that completes the six-column period row: the label, the start chooser and
		// the "até" label take one column each and the end chooser spans two, for five.
		new Label(container, SWT.NONE);

		Label lblModelo = new Label(container, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");

		cvModelo = new ComboViewer(container, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setInput(ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento.values());
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento) element).getDescricao();
			}
		});
		Combo comboModelo = cvModelo.getCombo();
		comboModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Preselects the third constant in values() order as the default model.
		comboModelo.select(2);

		sctnEmpresas = formToolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSctnEmpresas = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdSctnEmpresas.widthHint = 667;
		sctnEmpresas.setLayoutData(gdSctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");

		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		compositeEmpresas.setLayout(new GridLayout(3, false));

		Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				// Skips a company already in the list, using Empresa's equals, so the same company
				// cannot appear twice.
				if (empresa != null && !empresas.contains(empresa)) {
					empresas.add(empresa);
					tvEmpresas.refresh();
				}
			}
		});
		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);

		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		tvEmpresas.setInput(empresas);
		// Spanning two columns and two rows places the table beside both buttons in the
		// three-column grid: the add button sits in the first cell of row one and the remove
		// button in the first cell of row two.
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);

		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setText("Código");
		tblclmnId.setWidth(60);

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
		tblclmnDescricao.setWidth(430);
		tblclmnDescricao.setText("Razão social");

		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);
		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		// Repeats the remove button's action from the table's context menu. Nothing happens when
		// no row is selected.
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");

		Button btnRemoverConta = new Button(compositeEmpresas, SWT.NONE);
		btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		// Called for its side effect only: it seeds the logged-in company when the list is empty,
		// and its formatted return value is discarded here.
		getEmpresas();
		tvEmpresas.refresh();
		
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(360, 400);
	}

	@Override
	public String getTitleDialog() {
		return "Sangria e suprimento de caixa";
	}

	@Override
	public String getMessageDialog() {
		return "Relatório de sangria e suprimento de caixa";
	}

	@Override
	public Image getImageDialog() {
		return null;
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

	@Override
	protected void okPressed() {
		// Sets the period from the looked-up register, or from the span of the chosen list. With
		// neither of them, the fields are left as they are and setarData below supplies the
		// values.
		buscaDatasInicialFinal();
		// setarData runs only when no list of registers is chosen, so a period found from registers is
		// not overwritten by the widgets; a looked-up register's dates are already in the widgets.
		if (listaCaixasSelecionados.isEmpty())
			setarData();
		// The model is read only at this point, so getModelo reflects the combo only after OK.
		modelo = (ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento) SelectionHelper.getObject(cvModelo.getSelection());
		super.okPressed();
	}

	/**
	 * Copies both choosers into the fields as they are, with no check for null or for the order of
	 * the two dates.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento getModelo() {
		return modelo;
	}

	public void setModelo(ParametroFechamentoCaixa.TipoMovimentacoesSangriaSuprimento modelo) {
		this.modelo = modelo;
	}

	private void buscaCaixa() {
		// The lookup is skipped while a list is chosen, because the text field then shows that
		// list rather than one register number. Once found, caixa is cleared when the field is
		// emptied, the lookup fails, the clear button is pressed or a list is chosen.
		if (!txtNumeroCaixa.getText().isEmpty() && listaCaixasSelecionados.isEmpty()) {
			try {
				CaixaService caixaService = new CaixaService();
				// The verify listener keeps the text numeric, but a number too large for a long
				// makes parseLong throw. That is caught below, which leaves caixa and the error
				// message unchanged.
				Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));
				if (cx != null) {
					dtInicial.setValue(cx.getDataAbertura());
					dtFinal.setValue(cx.getDataFechamento());
					setErrorMessage(null);
					this.caixa = cx;
				} else {
					setErrorMessage("Caixa não encontrado");
					this.caixa = null;
				}
			} catch (Exception ex) {
				log.error("Erro ao encontrar caixa informado.", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao buscar o caixa informado", ex.getMessage());
			}
		} else if (txtNumeroCaixa.getText().isEmpty()) {
			this.caixa = null;
		}
	}

	/**
	 * A single looked-up register takes precedence over a list of registers. When neither is
	 * present, this method changes nothing.
	 */
	private void buscaDatasInicialFinal() {
		if (this.caixa != null) {
			this.dataInicial = this.caixa.getDataAbertura();
			this.dataFinal = this.caixa.getDataFechamento();
		} else if (!listaCaixasSelecionados.isEmpty()) {
			// Seeds the extremes from the first register, then scans the whole list, first element
			// included, for the earliest opening and the latest closing. Example: registers opened
			// on day 3 and closed on day 5, plus one opened on day 1 and still open, give day 1 to
			// day 5.
			Date dataMenor = listaCaixasSelecionados.get(0).getDataAbertura();
			Date dataMaior = listaCaixasSelecionados.get(0).getDataFechamento();

			for (Caixa caixa : listaCaixasSelecionados) {
				// A null minimum is replaced by the next register's opening date, even when that
				// date is null too.
				if (dataMenor == null)
					dataMenor = caixa.getDataAbertura();
				else if (caixa.getDataAbertura() != null && caixa.getDataAbertura().compareTo(dataMenor) < 0)
					dataMenor = caixa.getDataAbertura();

				// Registers with no closing date never move the maximum. If every register is
				// still open, dataFinal stays null.
				if (caixa.getDataFechamento() != null) {
					if (dataMaior == null)
						dataMaior = caixa.getDataFechamento();
					else if (caixa.getDataFechamento().compareTo(dataMaior) > 0)
						dataMaior = caixa.getDataFechamento();
				}
			}

			this.dataInicial = dataMenor;
			this.dataFinal = dataMaior;
		}
	}

	public Caixa getCaixa() {
		return caixa;
	}

	/**
	 * Returns the field itself, so a caller who changes it also changes what the next okPressed
	 * decides.
	 */
	public java.util.List<Caixa> getListaCaixasSelecionados() {
		return listaCaixasSelecionados;
	}

	/**
	 * createDialogArea clears this list in place when it runs. A list set before the dialog opens
	 * is therefore emptied, including for the caller that still holds it.
	 */
	public void setListaCaixasSelecionados(java.util.List<Caixa> listaCaixasSelecionados) {
		this.listaCaixasSelecionados = listaCaixasSelecionados;
	}
	
	/**
	 * Refills an emptied list with the logged-in company before formatting it, so a caller who
	 * removed every company still gets that company's id back.
	 */
	public String getEmpresas() {
		if(empresas.isEmpty()) {
			empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		return FormatterHelper.gerarStringIdElement(empresas);
	}
}
