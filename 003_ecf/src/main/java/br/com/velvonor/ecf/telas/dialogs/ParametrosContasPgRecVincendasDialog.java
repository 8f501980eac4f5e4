/*
 * Builds a dialog that gathers filter parameters for a report of accounts payable and receivable:
 * a grouping choice, a type (payable, receivable or all), optional Natureza, ClienteFornecedor,
 * Origem, GrupoDespesaReceita and Conta filters, and a list of Empresa entries. createDialogArea
 * wires every lookup section the same way: a search button opens a selection dialog and stores the
 * result in a field and a read-only text, and a clear button sets that field to null and empties
 * the text. The caller opens the dialog and then reads the getters; okPressed copies the grouping
 * choice out of the combo before the dialog closes, and getEmpresas returns the company list as a
 * formatted id string.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosContasPgRecVincendasDialog extends VelvonorDialog {

	/**
	 * Bound to the default Display and used to create or adapt most widgets so they share the
	 * forms look; it is created with the dialog instance, not in createDialogArea.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	// 0 = a pagar, 1 = a receber, 2 = todas
	private Integer status = 2;
	/**
	 * Natureza, ClienteFornecedor, Origem and GrupoDespesaReceita start as new empty instances,
	 * but their clear buttons set them to null, so a caller reading these getters can receive
	 * either an empty object or null.
	 */
	private Natureza natureza = new Natureza();
	private ClienteFornecedor clifor = new ClienteFornecedor();
	private Origem origem = new Origem();
	private Text txtOrigem;
	private GrupoDespesaReceita grupoReceitaDespesa = new GrupoDespesaReceita();
	/**
	 * Unlike the other filters, conta starts as null until a Conta is chosen in its selection
	 * dialog.
	 */
	private Conta conta;
	/**
	 * Serves as the table viewer's input and is changed in place by the add and remove handlers,
	 * so each change must be followed by tvEmpresas.refresh() to show up.
	 */
	private List<Empresa> empresas = new ArrayList<Empresa>();
	/**
	 * Codes for the grouping combo; the label provider shows "0" as Cliente/Fornecedor and any
	 * other value as Natureza.
	 */
	private List<String> listOrdenacao = Arrays.asList("0", "1");
	/**
	 * dataInicial and dataFinal have no widget in this dialog; they change only through their
	 * setters.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Text txtNatureza;
	private Text txtClifor;
	private Text txtGrupoDespesaReceita;
	private Text txtConta;
	private TableViewer tvEmpresas;
	private ComboViewer cvAgrupamento;
	private Combo comboAgrupamento;
	/**
	 * Filled only in okPressed, so it stays null (or whatever setAgrupamento stored) when the
	 * dialog is cancelled.
	 */
	private String agrupamento;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// Two columns hold the grouping label and combo on one row; the sections below span the
		// full width.
		gridLayout.numColumns = 2;

		Label lblOrdenacao = new Label(area, SWT.NONE);
		lblOrdenacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrdenacao, true, true);
		lblOrdenacao.setText("Agrupamento");

		cvAgrupamento = new ComboViewer(area, SWT.READ_ONLY);
		comboAgrupamento = cvAgrupamento.getCombo();
		comboAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboAgrupamento);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listOrdenacao);
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Compares the string form, so only "0" maps to Cliente/Fornecedor; "1" or any
				// other element falls through to Natureza.
				if (element.toString().equals("0"))
					return "Cliente/Fornecedor";
				else
					return "Natureza";
			}
		});
		// Preselects the first element, "0", so okPressed reads a grouping even if the user never
		// touches the combo.
		comboAgrupamento.select(0);

		Section sctnTipo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		sctnTipo.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnTipo.setClient(composite);
		// Four columns lay out Todas, A Pagar, an empty filler label and A Receber on a single
		// row.
		composite.setLayout(new GridLayout(4, false));
		Button btnTodas = new Button(composite, SWT.RADIO);
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each radio handler writes the status code it stands for: 2 here, 0 for A Pagar,
				// 1 for A Receber.
				status = 2;
			}
		});
		btnTodas.setText("Todas");
		// Starts with Todas checked to match the field's initial status of 2.
		btnTodas.setSelection(true);
		Button btnAPagar = new Button(composite, SWT.RADIO);
		btnAPagar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 0;
			}
		});
		btnAPagar.setText("A Pagar");
		new Label(composite, SWT.NONE);

		Button btnAReceber = new Button(composite, SWT.RADIO);
		btnAReceber.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 1;
			}
		});
		btnAReceber.setText("A Receber");

		Section sctnNatureza = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnNatureza);
		sctnNatureza.setText("Natureza");
		sctnNatureza.setExpanded(true);

		Composite composite1 = formToolkit.createComposite(sctnNatureza, SWT.NONE);
		formToolkit.paintBordersFor(composite1);
		sctnNatureza.setClient(composite1);
		composite1.setLayout(new GridLayout(3, false));

		txtNatureza = new Text(composite1, SWT.BORDER);
		txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The text is disabled so only the search and clear buttons change it, keeping the text in
		// step with the natureza field.
		txtNatureza.setEnabled(false);

		Button btnSelecionar = formToolkit.createButton(composite1, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
				// A null result leaves both the current natureza and its text unchanged.
				if (naturezaSelecionada != null) {
					setNatureza(naturezaSelecionada);
					txtNatureza.setText(naturezaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparNatureza = formToolkit.createButton(composite1, "", SWT.NONE);
		btnLimparNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears to null rather than to an empty Natureza, which differs from the field's
				// initial value.
				natureza = null;
				txtNatureza.setText("");
			}
		});
		btnLimparNatureza.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnClientefornecedor = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnClientefornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnClientefornecedor);
		sctnClientefornecedor.setText("Cliente/Fornecedor");
		sctnClientefornecedor.setExpanded(true);

		Composite composite2 = formToolkit.createComposite(sctnClientefornecedor, SWT.NONE);
		formToolkit.paintBordersFor(composite2);
		sctnClientefornecedor.setClient(composite2);
		composite2.setLayout(new GridLayout(3, false));

		txtClifor = new Text(composite2, SWT.BORDER);
		txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtClifor.setEnabled(false);

		Button btnSelecionarClifor = formToolkit.createButton(composite2, "", SWT.NONE);
		btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (cf != null) {
					setClifor(cf);
					// Builds the text from the clifor field just assigned by setClifor, as nome
					// fantasia followed by " - " and the CPF/CNPJ.
					txtClifor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());
				}
			}
		});
		btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCliente = formToolkit.createButton(composite2, "", SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clifor = null;
				txtClifor.setText("");
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnOrigem = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);

		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		compositeOrigem.setLayout(new GridLayout(3, false));

		txtOrigem = new Text(compositeOrigem, SWT.BORDER);
		txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtOrigem.setEnabled(false);

		Button btnSelecionarOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
		btnSelecionarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Origem ori = DialogHelper.openOrigemSelectionDialog();
				if (ori != null) {
					// Assigns the field directly; setOrigem would have the same effect.
					origem = ori;
					txtOrigem.setText(ori.getDescricao());
				}
			}
		});
		btnSelecionarOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
		btnLimparOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				origem = null;
				txtOrigem.setText("");
			}
		});
		btnLimparOrigem.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnGrupoDeDespesareceita = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnGrupoDeDespesareceita.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnGrupoDeDespesareceita);
		sctnGrupoDeDespesareceita.setText("Grupo de Despesa/Receita");
		sctnGrupoDeDespesareceita.setExpanded(true);

		Composite composite3 = formToolkit.createComposite(sctnGrupoDeDespesareceita, SWT.NONE);
		formToolkit.paintBordersFor(composite3);
		sctnGrupoDeDespesareceita.setClient(composite3);
		composite3.setLayout(new GridLayout(3, false));

		txtGrupoDespesaReceita = new Text(composite3, SWT.BORDER);
		txtGrupoDespesaReceita.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtGrupoDespesaReceita.setEnabled(false);

		Button btnGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
				if (grupoSelecionado != null) {
					setGrupoReceitaDespesa(grupoSelecionado);
					txtGrupoDespesaReceita.setText(grupoSelecionado.getCodigoDescricao());
				}
			}
		});
		btnGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnLimparGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				grupoReceitaDespesa = null;
				txtGrupoDespesaReceita.setText("");
			}
		});
		btnLimparGrupo.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnConta = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnConta);
		sctnConta.setText("Conta");
		sctnConta.setExpanded(true);

		Composite compositeConta = formToolkit.createComposite(sctnConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeConta);
		sctnConta.setClient(compositeConta);
		compositeConta.setLayout(new GridLayout(3, false));

		txtConta = new Text(compositeConta, SWT.BORDER);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtConta.setEnabled(false);

		Button btnSelecionarConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The label provider casts each element to Conta, so the list must hold only Conta
				// objects, which getContasEmpresa supplies below.
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						Conta conta = (Conta) element;
						return conta.getCodigoDescricao();
					}
				});
				dialog.setTitle("Conta");
				dialog.setMessage("Selecione uma conta");
				// A new ContaService is created on every click, so the account list is reloaded
				// each time the dialog opens.
				dialog.setElements(new ContaService().getContasEmpresa().toArray());

				// Only an OK result updates conta; on cancel the earlier choice and its text are
				// kept. getFirstResult returns the first selected element.
				if (dialog.open() == Window.OK) {
					Conta contaSelecionada = (Conta) dialog.getFirstResult();
					setConta(contaSelecionada);
					txtConta.setText(contaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnLimparConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				conta = null;
				txtConta.setText("");
			}
		});
		btnLimparConta.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnEmpresas = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdsctnEmpresas = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		// Fixes the section's preferred height at 121 pixels while it still fills the remaining
		// space.
		gdsctnEmpresas.heightHint = 121;
		sctnEmpresas.setLayoutData(gdsctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");

		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		compositeEmpresas.setLayout(new GridLayout(3, false));

		Button btnAdicionarEmpresa = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				// Skips a null result and any Empresa the list already contains, using Empresa's
				// equals, so a company cannot be listed twice.
				if (empresa != null && !empresas.contains(empresa)) {
					empresas.add(empresa);
					// Needed because the viewer is not notified when the shared list is changed
					// directly.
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

		// The table spans two columns and three rows of the empresas grid, next to the add button
		// and above the remove button.
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);

		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the id through toString, so an Empresa with a null id would fail when its
				// row is rendered.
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

		// The context menu gives a second way to remove a company, running the same steps as the
		// remove button.
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);

		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The null check skips removal when no Empresa is obtained from the current
				// selection.
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					// List.remove drops the first element equal to the selected Empresa, then the
					// refresh redraws the table.
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");

		Button btnRemoverEmpresa = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
		btnRemoverEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		btnRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverEmpresa.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// Empty label filling the last grid cell so the remove button stays in its own column.
		new Label(compositeEmpresas, SWT.NONE);

		// Garante que a empresa logada esteja na lista quando nenhuma foi escolhida
		getEmpresas();
		// Refreshes so the table shows the logged-in company that getEmpresas may just have added.
		tvEmpresas.refresh();
		return area;
	}

	@Override
	protected void okPressed() {
		// Must run before super.okPressed, which closes the dialog and disposes the combo; the
		// cast holds because the combo's input contains only strings.
		agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 416 by 651 pixels.
		return new Point(416, 651);
	}

	/**
	 * Returns whatever the caller last set with setDataInicial, or null if it was never set.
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

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	/**
	 * 0 means A Pagar, 1 means A Receber and 2 means Todas, as written by the radio handlers.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * May be an empty Natureza when untouched, a chosen one, or null after the clear button.
	 */
	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	public GrupoDespesaReceita getGrupoReceitaDespesa() {
		return grupoReceitaDespesa;
	}

	public Origem getOrigem() {
		return origem;
	}

	public void setOrigem(Origem origem) {
		this.origem = origem;
	}

	/**
	 * Has a side effect: an empty list gets the logged-in company appended before formatting, so
	 * even after every row is removed the caller gets a non-empty result and the list changes.
	 * Both createDialogArea and later callers go through this path.
	 */
	public String getEmpresas() {
		if (empresas.isEmpty()) {
			empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		// Delegates the conversion of the whole list into a single string to
		// FormatterHelper.gerarStringIdElement.
		return FormatterHelper.gerarStringIdElement(empresas);
	}

	/**
	 * Also called by the grupo search handler, so the field and its text change together.
	 */
	public void setGrupoReceitaDespesa(GrupoDespesaReceita grupoReceitaDespesa) {
		this.grupoReceitaDespesa = grupoReceitaDespesa;
	}

	@Override
	public String getTitleDialog() {
		// Title shown by the VelvonorDialog base for this report.
		return "Relatório de contas pagar/receber a vencer hoje";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Returns "0" for Cliente/Fornecedor or "1" for Natureza once OK has been pressed.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}
}
