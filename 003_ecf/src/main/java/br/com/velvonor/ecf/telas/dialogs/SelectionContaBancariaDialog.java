/*
 * Lets the user choose one bank account, or several in multi-selection mode, from a Conta list the
 * caller supplies; the dialog never fetches the account list itself, so the no-argument
 * constructor opens an empty table. Each key released in the filter box copies the text into
 * ContaFilter, refreshes the viewer and preselects the first visible row. When the logged-in role
 * may see balances, an extra column asks the account and cash services for each row's balance.
 * okPressed stores either the first selected account or the whole selection, read back through
 * getConta or getContasSelecionados.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.telas.filtros.ContaFilter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SelectionContaBancariaDialog extends VelvonorDialog {
	private Text txtFiltro;
	private Conta contaSelecionada;
	/**
	 * Filled only by okPressed in multi-selection mode or by the setter; otherwise it stays null.
	 */
	private List<Conta> contasSelecionadas;
	private ContaFilter filtro = new ContaFilter();
	/**
	 * Caller-supplied rows; may be null, in which case the viewer gets null input and no row is
	 * preselected.
	 */
	private List<Conta> contas;
	private boolean multiSelection = false;
	private TableViewer tvContas;

	public SelectionContaBancariaDialog() {
		this(null);
	}

	public SelectionContaBancariaDialog(List<Conta> contas) {
		this.contas = contas;
	}

	public SelectionContaBancariaDialog(List<Conta> contas, boolean multiSelection) {
		this.contas = contas;
		this.multiSelection = multiSelection;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Seven grid columns so the filter text and the table can each span the full width.
		gridLayout.numColumns = 7;
		gridLayout.verticalSpacing = 4;

		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					tvContas.getControl().setFocus();
				}
				// Runs on every key release, arrow down included, with the raw text; only the
				// loaded list is re-filtered, nothing is fetched again.
				filtro.setSearchText(txtFiltro.getText());
				tvContas.refresh();
				// getElementAt(0) is null when the filter hides every row, and the selection is
				// then left as it was.
				if (tvContas.getElementAt(0) != null) {
					tvContas.setSelection(new StructuredSelection(tvContas.getElementAt(0)));
				}
			}
		});
		// Replaces the field's initial ContaFilter before the viewer is built; the key listener
		// reads the field at event time, so it updates this instance, the one the viewer uses.
		filtro = new ContaFilter();
		tvContas = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER
				| (multiSelection ? SWT.MULTI : 64));
		tvContas.addFilter(filtro);
		tvContas.setContentProvider(ArrayContentProvider.getInstance());
		Table tableClientes = tvContas.getTable();
		tableClientes.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Unlike the client dialog, an empty selection still closes with OK, leaving
				// getConta null.
				okPressed();
			}
		});
		tableClientes.setLinesVisible(true);
		tableClientes.setHeaderVisible(true);
		tableClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		tvContas.addFilter(filtro);

		TableViewerColumn tvcNumero = new TableViewerColumn(tvContas, SWT.NONE);
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		new TableViewerColumnSorter(tvcNumero) {

			@Override
			protected Object getValue(Object o) {
				return ((Conta) o).getCodigoDigitoConta();
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getCodigoDigitoConta();
			}
		});
		tblclmnNumero.setWidth(100);
		tblclmnNumero.setText("Conta");

		TableViewerColumn tvcAgencia = new TableViewerColumn(tvContas, SWT.NONE);
		TableColumn tblclmnAgencia = tvcAgencia.getColumn();
		new TableViewerColumnSorter(tvcAgencia) {

			@Override
			protected Object getValue(Object o) {
				return ((Conta) o).getCodigoDigitoAgencia();
			}
		};
		tvcAgencia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getCodigoDigitoAgencia();
			}
		});
		tblclmnAgencia.setWidth(100);
		tblclmnAgencia.setText("Agência");

		TableViewerColumn tvcNome = new TableViewerColumn(tvContas, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {

			@Override
			protected Object getValue(Object o) {
				return ((Conta) o).getDescricao();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getDescricao();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(150);
		tblclmnNome.setText("Banco");

		TableViewerColumn tcvTitular = new TableViewerColumn(tvContas, SWT.NONE);
		TableColumn tblclmnTitular = tcvTitular.getColumn();
		new TableViewerColumnSorter(tcvTitular) {
			@Override
			protected Object getValue(Object o) {
				return ((Conta) o).getRazaoSocial();
			}
		};
		tcvTitular.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getRazaoSocial();
			}
		});
		tblclmnTitular.setWidth(120);
		tblclmnTitular.setText("Titular");
		
        // The balance column exists only for roles with the balance permission, so the column
        // count depends on the user.
        if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoSaldoConta()) {
            TableViewerColumn tcvSaldoConta = new TableViewerColumn(tvContas, SWT.NONE);
            TableColumn tblclmnSaldoConta = tcvSaldoConta.getColumn();
            new TableViewerColumnSorter(tcvSaldoConta) {

                @Override
                protected Object getValue(Object o) {
                    // Sort key: the account with id 1 uses the open cash total from CaixaService,
                    // and the others use their ContaService balance; a null from either sorts as
                    // zero. A new service is created on each call, so every value the sorter asks
                    // for goes to the service.
                    if (((Conta) o).getId() != 1) {
                        BigDecimal valor = new ContaService().getSaldoConta((Conta) o);
                        if (valor != null) {
							return valor;
						}
                    } else {
                        BigDecimal valor = new CaixaService().getValorTotalCaixaAberto();
                        if (valor != null) {
							return valor;
						}
                    }
                    return BigDecimal.ZERO;
                }
            };

            tcvSaldoConta.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    // The label picks the cash total by the description "Caixa" together with
                    // isContaCaixa rather than by id, and formats it with the default locale's
                    // currency format. A null balance shows an empty cell, and getDescricao must
                    // be non-null here.
                    if (((Conta) element).getDescricao().equals("Caixa") && ((Conta) element).isContaCaixa()) {
                        BigDecimal valor = new MovimentacaoCaixaService().getTotalEmCaixa();
                        if (valor != null) {
							return NumberFormat.getCurrencyInstance().format(valor);
						}
                    } else {
                        BigDecimal valor = new ContaService().getSaldoConta((Conta) element);
                        if (valor != null) {
							return NumberFormat.getCurrencyInstance().format(valor);
						}
                    }
                    return "";
                }
            });
			tblclmnSaldoConta.setWidth(120);
            tblclmnSaldoConta.setText("Saldo conta");
        }
		
		tvContas.setInput(contas);
		tvContas.refresh();
		// Guarded because contas is null when the no-argument constructor was used.
		if (contas != null && !contas.isEmpty()) {
			tvContas.setSelection(new StructuredSelection(tvContas.getElementAt(0)));
		}
		txtFiltro.forceFocus();
		return container;
	}

	@Override
	protected void okPressed() {
		IStructuredSelection sel = (IStructuredSelection) tvContas.getSelection();
		// Multi mode returns every selected Conta; single mode takes the first one, which is null
		// when nothing is selected, and the dialog still closes with OK.
		if (multiSelection)
			contasSelecionadas = sel.toList();
		else
			contaSelecionada = (Conta) sel.getFirstElement();
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(630, 530);
	}

	public Conta getConta() {
		return contaSelecionada;
	}

	/**
	 * Null unless the dialog closed through OK in multi mode or setContasSelecionadas was called.
	 */
	public List<Conta> getContasSelecionados() {
		return contasSelecionadas;
	}

	public void setContasSelecionadas(List<Conta> contasSelecionadas) {
		this.contasSelecionadas = contasSelecionadas;
	}

	@Override
	public String getTitleDialog() {
		return "Busca de Contas";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione uma conta ou filtre pelo código interno ou banco";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("conta/conta32.png");
	}

}
