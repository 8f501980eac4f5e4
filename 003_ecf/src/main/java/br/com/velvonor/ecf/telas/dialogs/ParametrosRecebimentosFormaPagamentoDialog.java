/*
 * Builds the parameter dialog for the receipts-by-payment-method report: a period with start and
 * end dates, a set of origin check boxes, and a list of companies. While the dialog is open, the
 * widgets hold the user's choices. okPressed validates them and copies them into plain fields.
 * Callers read those fields through the getters after the dialog closes. The company list is one
 * shared ArrayList that serves as the table viewer's input, so every change to it is followed by a
 * refresh of the viewer.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 
 * Parâmetros do relatório de recebimentos por forma de pagamento.
 * 
 */
public class ParametrosRecebimentosFormaPagamentoDialog extends
		VelvonorDialog {
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;

	/**
	 * Filled only by setarData when OK is pressed; null until then, or if a date picker returned
	 * no value.
	 */
	private Date dataInicial;
	private Date dataFinal;

	/**
	 * Built at field initialisation on the default Display, so the dialog must be constructed on
	 * the UI thread that owns that display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(
			Display.getDefault());
	private Button btnAuxiliarDeVenda;
	private Button btnNotaFiscalConsumidor;
	private Button btnNotaFiscal;
	private Button btnSat;
	private Button btnTodos;
	private Button btnTrocaDevolucao;
	/**
	 * Snapshots of the origin check boxes taken in okPressed, so they stay readable after the
	 * dialog's widgets are disposed.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal;
	private boolean notaFiscalConsumidor;
	private boolean trocaDevolucao;
	/**
	 * The same list instance is later passed to tvEmpresas.setInput, so add and remove calls on it
	 * show up after tvEmpresas.refresh().
	 */
	private List<Empresa> empresas = new ArrayList<Empresa>();
	private TableViewer tvEmpresas;

	/**
	 * Create dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Lays out three sections (period, origin, companies) inside a two-column grid, each
		// spanning both columns. It then fills the company table with the logged-in company when
		// the list is empty.
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Section sctnDialog = formToolkit.createSection(container,
				ExpandableComposite.TITLE_BAR);
		sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		formToolkit.paintBordersFor(sctnDialog);

		Composite compositeArea = formToolkit.createComposite(sctnDialog,
				SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Eight columns are consumed as label (1), start date (span 5), label (1) and end date
		// (default span 1), so both date pickers share one row: 1 + 5 + 1 + 1 = 8.
		compositeArea.setLayout(new GridLayout(8, false));

		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(compositeArea,
				DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 5, 1));

		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(compositeArea,
				DateChooserComboAdapter.TipoDateChooser.FIM);

		Section sctnOrigem = formToolkit.createSection(container,
				Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);

		Composite compositeOrigem = formToolkit
				.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);

		TableWrapLayout twlcompositeOrigem = new TableWrapLayout();
		twlcompositeOrigem.numColumns = 4;
		// Four columns hold six check boxes plus the two filler labels added after btnSat, giving
		// exactly two full rows: 6 + 2 = 8 cells.
		compositeOrigem.setLayout(twlcompositeOrigem);

		btnTodos = new Button(compositeOrigem, SWT.CHECK);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The listener references buttons created further down; this is valid only because
				// it runs on a user click, after createDialogArea has finished assigning every
				// field.
				if (btnTodos.getSelection()) {
					btnNotaFiscal.setSelection(true);
					btnNotaFiscalConsumidor.setSelection(true);
					btnAuxiliarDeVenda.setSelection(true);
					btnSat.setSelection(true);
					btnTrocaDevolucao.setSelection(true);
				} else {
					btnNotaFiscal.setSelection(false);
					btnNotaFiscalConsumidor.setSelection(false);
					btnAuxiliarDeVenda.setSelection(false);
					btnSat.setSelection(false);
					btnTrocaDevolucao.setSelection(false);

				}
			}
		});
		btnTodos.setText("Todos");

		btnTrocaDevolucao = new Button(compositeOrigem, SWT.CHECK);
		btnTrocaDevolucao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnTrocaDevolucao.setSelection(true);
		btnTrocaDevolucao.setText("Troca/Devolução");

		btnNotaFiscalConsumidor = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscalConsumidor.setSelection(true);
		btnNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnNotaFiscalConsumidor.setText("Nota fiscal consumidor");

		btnAuxiliarDeVenda = new Button(compositeOrigem, SWT.CHECK);
		btnAuxiliarDeVenda.setSelection(true);
		btnAuxiliarDeVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnAuxiliarDeVenda.setText("Auxiliar de vendas");

		btnNotaFiscal = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscal.setSelection(true);
		btnNotaFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnNotaFiscal.setText("Nota fiscal");

		btnSat = new Button(compositeOrigem, SWT.CHECK);
		btnSat.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnSat.setSelection(true);
		btnSat.setText("Cupom fiscal SAT");
		// Two empty labels pad the origin grid to eight cells so the four-column wrap layout
		// closes its second row.
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		
		Section sctnEmpresas = formToolkit.createSection(container,
				Section.TITLE_BAR | Section.TWISTIE);
		GridData gdSctnEmpresas = new GridData(SWT.FILL, SWT.FILL, true,
				true, 2, 1);
		gdSctnEmpresas.widthHint = 667;
		sctnEmpresas.setLayoutData(gdSctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");

		Composite compositeEmpresas = formToolkit.createComposite(
				sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		
		// Three columns: the add button takes the first cell, and the table spans the next two
		// columns and two rows. The remove button therefore lands in the first column of the
		// second row, and the three trailing labels fill the third row.
		compositeEmpresas.setLayout(new GridLayout(3, false));

		Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection dialog may return null when nothing is chosen. The contains check
				// relies on Empresa's equals, so a company equal to one already listed is not
				// added a second time.
				Empresa empresa = DialogHelper
						.openAllEmpresaSelectionDialog();
				if (empresa != null
						&& !empresas.contains(empresa)) {
					empresas.add(empresa);
					tvEmpresas.refresh();
				}
			}
		});

		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER
				| SWT.FULL_SELECTION);

		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);

		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		tvEmpresas.setInput(empresas);

		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL,
				true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);

		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Assumes every element in the list is an Empresa with a non-null id, since
				// toString is called directly on getId().
				return ((Empresa) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setText("Código");
		tblclmnId.setWidth(60);

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas,
				SWT.NONE);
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
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The context-menu item and the remove button below run identical logic. Both do
				// nothing when the table has no selection, because SelectionHelper.getObject then
				// yields null here.
				Empresa empresaSelecionada = (Empresa) SelectionHelper
						.getObject(tvEmpresas.getSelection());

				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		mntmRemoverEmpresa.setImage(ResourceManager
				.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");

		Button btnRemoverConta = new Button(compositeEmpresas, SWT.NONE);
		btnRemoverConta.setLayoutData(new GridData(SWT.LEFT,
				SWT.TOP, false, true, 1, 1));
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = (Empresa) SelectionHelper
						.getObject(tvEmpresas.getSelection());

				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);
		// Called for its side effect only: the returned string is discarded, and an empty list
		// gets the logged-in company so the table opens with it.
		getEmpresas();
		tvEmpresas.refresh();
		return area;
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(631, 525);
	}

	/**
	 * Método para sobrescrever o método OK que ocorre quando o botão "OK" é
	 * pressionado.
	 */
	@Override
	protected void okPressed() {

		// Dates are read first so that the null check below sees the current picker values rather
		// than a previous attempt's values.
		setarData();
		
		// Calling setErrorMessage and returning without super.okPressed keeps the dialog open. The
		// user can correct the input and press OK again.
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
			return;
		}

		// Stops with an error when none of the four boxes tested here is checked; the dialog stays
		// open.
		if (!btnAuxiliarDeVenda.getSelection() && !btnNotaFiscal.getSelection()
				&& !btnNotaFiscalConsumidor.getSelection() && !btnSat.getSelection()) {
			setErrorMessage("Selecione pelo menos 1 origem");
			return;
		}
		
		// The check box states are copied only after validation passes, so a rejected OK leaves
		// the earlier field values unchanged.
		sat = btnSat.getSelection();
		auxiliarVenda = btnAuxiliarDeVenda.getSelection();
		notaFiscal = btnNotaFiscal.getSelection();
		notaFiscalConsumidor = btnNotaFiscalConsumidor.getSelection();
		trocaDevolucao  = btnTrocaDevolucao.getSelection();

		super.okPressed();
	}

	/**
	 * Lê as datas inicial e final informadas pelo usuário.
	 **/
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Returns the final Date
	 * 
	 * @return Date selected by user
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	/**
	 * Returns the initial Date
	 * 
	 * @return Date selected by user
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * @return the auxiliarVenda
	 */
	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	/**
	 * @param auxiliarVenda the auxiliarVenda to set
	 */
	public void setAuxiliarVenda(boolean auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	/**
	 * @return the notaFiscal
	 */
	public boolean isNotaFiscal() {
		return notaFiscal;
	}

	/**
	 * @param notaFiscal the notaFiscal to set
	 */
	public void setNotaFiscal(boolean notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	/**
	 * @return the notaFiscalConsumidor
	 */
	public boolean isNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	/**
	 * @param notaFiscalConsumidor the notaFiscalConsumidor to set
	 */
	public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	/**
	 * @return the sat
	 */
	public boolean isSat() {
		return sat;
	}

	/**
	 * @param sat the sat to set
	 */
	public void setSat(boolean sat) {
		this.sat = sat;
	}

	/**
	 * @return the trocaDevolucao
	 */
	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	/**
	 * @param trocaDevolucao the trocaDevolucao to set
	 */
	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	/**
	 * Usa a empresa logada quando nenhuma foi selecionada e retorna os ids
	 * das empresas formatados.
	 */
	public String getEmpresas() {
		if (empresas.isEmpty()) {
			empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		
		return FormatterHelper.gerarStringIdElement(empresas);
	}


	/**
	 * Get title dialog
	 */
	@Override
	public String getTitleDialog() {
		return "Relatório de recebimentos por forma de pagamento";
	}

	/**
	 * Get message dialog
	 */
	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório de vendas";
	}

	/**
	 * Get image
	 */
	@Override
	public Image getImageDialog() {
		return null;
	}
}
