/*
 * Lists the cash registers passed in as a checkbox table with columns for number, opening date and
 * value, closing date and value, and user, and each of these columns can be sorted. Registers in
 * the marked list start out checked. When OK is pressed, the checked rows and the highlighted rows
 * are merged, without repeats, into listaCaixasSelecionados, and montaListaCaixas turns that list
 * into a string through FormatterHelper. The constructor gets the lists, building the area clears
 * any earlier result, and callers read the result after OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Abre um dialog para selecionar mais de um caixa
 *
 */
public class SelecionarCaixaCheckboxDialog extends VelvonorDialog {

    /**
     * The constructor replaces these starting lists with the caller's own references; they are not
     * copied.
     */
    private List<Caixa> listaCaixas = Lists.newArrayList();
    private List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
    /**
     * Registers to pre-check; marcaCaixas walks it with a for-each, so it must not be null when
     * the dialog area is built.
     */
    private List<Caixa> listaCaixasMarcados = Lists.newArrayList();
    private Table tableCheckedCaixa;
    private CheckboxTableViewer tvCheckedCaixa;

    public SelecionarCaixaCheckboxDialog(List<Caixa> listaCaixasDisponiveis, List<Caixa> listaCaixasMarcados) {
        this.listaCaixas = listaCaixasDisponiveis;
        this.listaCaixasMarcados = listaCaixasMarcados;

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Clears the earlier result so that reopening and then cancelling leaves this list empty
        // instead of holding old data.
        listaCaixasSelecionados.clear();

        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        // SWT.CHECK adds a checkbox to each row, and SWT.MULTI lets several rows be highlighted;
        // okPressed counts both kinds of choice.
        tvCheckedCaixa = CheckboxTableViewer.newCheckList(container, SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        tableCheckedCaixa = tvCheckedCaixa.getTable();
        tableCheckedCaixa.setHeaderVisible(true);
        tableCheckedCaixa.setLinesVisible(true);
        tableCheckedCaixa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // The first column shows no text; its header shows only a flag image, so it acts as the
        // checkbox column.
        TableViewerColumn tvcChecked = new TableViewerColumn(tvCheckedCaixa, SWT.CHECK);
        tvcChecked.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return "";
            }
        });
        TableColumn tblclmnChecked = tvcChecked.getColumn();
        tblclmnChecked.setWidth(50);
        tblclmnChecked.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));

        TableViewerColumn tvcNumero = new TableViewerColumn(tvCheckedCaixa, SWT.NONE);
        tvcNumero.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element != null) {
                    // A register with no id shows an empty cell instead of the text "null".
                    return ((Caixa) element).getId() == null ? "" : ((Caixa) element).getId().toString();
                }
                return "";
            }
        });
        TableColumn tblclmnNumero = tvcNumero.getColumn();
        tblclmnNumero.setWidth(70);
        tblclmnNumero.setText("N° caixa");
        // getValue gives the key that is compared when the user sorts by this column; here it is
        // the raw id.
        new TableViewerColumnSorter(tvcNumero) {
            @Override
            protected Object getValue(Object o) {
                return ((Caixa) o).getId();
            }
        };

        TableViewerColumn tvcDtAbertura = new TableViewerColumn(tvCheckedCaixa, SWT.CHECK);
        tvcDtAbertura.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element != null) {
                    // Dates are shown with the dd/MM/yyyy HH:mm:ss mask, for example 05/03/2021
                    // 14:30:00; a null date shows an empty cell.
                    return ((Caixa) element).getDataAbertura() == null ? "" : FormatterHelper.formatDataMask(((Caixa) element).getDataAbertura(), "dd/MM/yyyy HH:mm:ss");
                }
                return "";
            }
        });
        TableColumn tblclmnDtAbertura = tvcDtAbertura.getColumn();
        tblclmnDtAbertura.setWidth(130);
        tblclmnDtAbertura.setText("Dta abertura");
        new TableViewerColumnSorter(tvcDtAbertura) {
            @Override
            protected Object getValue(Object o) {
                return ((Caixa) o).getDataAbertura();
            }
        };

        TableViewerColumn tvcVlrAbertura = new TableViewerColumn(tvCheckedCaixa, SWT.NONE);
        tvcVlrAbertura.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Uses ICU's currency format for the default locale; a null value shows an empty
                // cell.
                return ((Caixa) element).getValorAbertura() == null ? "" : DecimalFormat.getCurrencyInstance().format(((Caixa) element).getValorAbertura());
            }
        });
        TableColumn tblclmnValorAbertura = tvcVlrAbertura.getColumn();
        tblclmnValorAbertura.setWidth(110);
        tblclmnValorAbertura.setText("Vlr. abertura");
        new TableViewerColumnSorter(tvcVlrAbertura) {
            @Override
            protected Object getValue(Object o) {
                // A null value sorts as zero, so a register with no opening value lands among
                // those that opened with 0.00.
                return ((Caixa) o).getValorAbertura() == null ? BigDecimal.ZERO : ((Caixa) o).getValorAbertura();
            }
        };

        TableViewerColumn tvcDtFechamento = new TableViewerColumn(tvCheckedCaixa, SWT.CHECK);
        tvcDtFechamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element != null) {
                    return ((Caixa) element).getDataFechamento() == null ? "" : FormatterHelper.formatDataMask(((Caixa) element).getDataFechamento(), "dd/MM/yyyy HH:mm:ss");
                }
                return "";
            }
        });
        TableColumn tblclmnDtFechamento = tvcDtFechamento.getColumn();
        tblclmnDtFechamento.setWidth(130);
        tblclmnDtFechamento.setText("Dta fechamento");
        new TableViewerColumnSorter(tvcDtFechamento) {
            @Override
            protected Object getValue(Object o) {
                return ((Caixa) o).getDataFechamento();
            }
        };

        TableViewerColumn tvcVlrFechamento = new TableViewerColumn(tvCheckedCaixa, SWT.NONE);
        tvcVlrFechamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Caixa) element).getValorFechamento() == null ? "" : DecimalFormat.getCurrencyInstance().format(((Caixa) element).getValorFechamento());
            }
        });
        TableColumn tblclmnValorFechamento = tvcVlrFechamento.getColumn();
        tblclmnValorFechamento.setWidth(110);
        tblclmnValorFechamento.setText("Vlr. fechamento");
        new TableViewerColumnSorter(tvcVlrFechamento) {
            @Override
            protected Object getValue(Object o) {
                // Same rule as the opening value: a null closing value sorts as zero.
                return ((Caixa) o).getValorFechamento() == null ? BigDecimal.ZERO : ((Caixa) o).getValorFechamento();
            }
        };

        TableViewerColumn tvcUsuario = new TableViewerColumn(tvCheckedCaixa, SWT.NONE);
        tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element != null) {
                    return ((Caixa) element).getUsuario() == null ? "" : ((Caixa) element).getUsuario().getNome();
                }
                return "";
            }
        });
        TableColumn tblclmnUsuario = tvcUsuario.getColumn();
        tblclmnUsuario.setWidth(100);
        tblclmnUsuario.setText("Usuário");
        new TableViewerColumnSorter(tvcUsuario) {
            @Override
            protected Object getValue(Object o) {
                // A register with no user sorts as an empty name, so it comes before named users
                // in ascending order.
                return ((Caixa) o).getUsuario() == null ? "" : ((Caixa) o).getUsuario().getNome();
            }
        };

        // ArrayContentProvider makes each Caixa in the list a row; the input must be set before
        // marcaCaixas, because setChecked only affects elements the viewer already holds.
        tvCheckedCaixa.setContentProvider(ArrayContentProvider.getInstance());
        tvCheckedCaixa.setInput(listaCaixas);
        tvCheckedCaixa.refresh();

        marcaCaixas();

        return area;
    }

    @Override
    protected void okPressed() {
        // Both checked rows and highlighted rows count as chosen; the raw List casts let the
        // Object results be passed where List<Caixa> is expected. The result is computed before
        // super.okPressed runs.
        listaCaixasSelecionados = montaListEntregador((List) Arrays.asList(tvCheckedCaixa.getCheckedElements()), (List) SelectionHelper.getObjects(tvCheckedCaixa.getSelection()));
        super.okPressed();
    }

    @Override
    protected Point getInitialSize() {
        return new Point(760, 420);
    }

    @Override
    public String getTitleDialog() {
        return "Selecionar caixa";
    }

    @Override
    public String getMessageDialog() {
        return "Selecione os caixas que deseja  gerar o relatório";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    /**
     * Monta a lista de retorno, sem repetidos, com os caixas marcados e os
     * selecionados na tabela.
     *
     * @return List<Caixa>
     */
    private List<Caixa> montaListEntregador(List<Caixa> listaSelecionadaCheckbox, List<Caixa> listaSelecionadaLinha) {

        // Checked registers go in first, in table order, then any highlighted rows not already
        // present. contains uses Caixa.equals, for example checked [A, B] with highlighted [B, C]
        // gives [A, B, C].
        List<Caixa> listaSelecionada = Lists.newArrayList();

        // A null list is skipped, so either source may be missing without an error.
        if (listaSelecionadaCheckbox != null) {
            for (Caixa delivery : listaSelecionadaCheckbox) {
                if (!listaSelecionada.contains(delivery)) {
                    listaSelecionada.add(delivery);
                }
            }
        }
        if (listaSelecionadaLinha != null) {
            for (Caixa delivery : listaSelecionadaLinha) {
                if (!listaSelecionada.contains(delivery)) {
                    listaSelecionada.add(delivery);
                }
            }
        } else {
            // With no highlighted rows, only the checked registers are returned.
            return listaSelecionada;
        }

        return listaSelecionada;
    }

    /**
     * Gives an empty string when nothing was chosen; otherwise
     * FormatterHelper.gerarStringIdElement builds the string from the chosen registers, which is
     * only filled in after OK.
     */
    public String montaListaCaixas() {
        if (listaCaixasSelecionados != null && !listaCaixasSelecionados.isEmpty()) {
            return FormatterHelper.gerarStringIdElement(listaCaixasSelecionados);
        }
        return "";
    }

    /**
     * Checks each marked register in the viewer; a register that is not among the listed ones has
     * no row to check.
     */
    private void marcaCaixas() {
        for (Caixa caixa : listaCaixasMarcados) {
            tvCheckedCaixa.setChecked(caixa, true);
        }
    }

    public List<Caixa> getListaCaixasMarcados() {
        return listaCaixasMarcados;
    }

    /**
     * Only affects which boxes start checked if it is called before the dialog area is built.
     */
    public void setListaCaixasMarcados(List<Caixa> listaCaixasMarcados) {
        this.listaCaixasMarcados = listaCaixasMarcados;
    }

    public List<Caixa> getListaCaixasSelecionados() {
        return listaCaixasSelecionados;
    }

    /**
     * A list set here is cleared the next time the dialog area is built and replaced when OK is
     * pressed.
     */
    public void setListaCaixasSelecionados(List<Caixa> listaCaixasSelecionados) {
        this.listaCaixasSelecionados = listaCaixasSelecionados;
    }
}
