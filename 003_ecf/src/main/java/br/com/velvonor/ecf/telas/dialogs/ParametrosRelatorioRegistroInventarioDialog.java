/*
 * An SWT/JFace dialog that collects the parameters for the inventory record report: a type code, a
 * month of validity, a sort order and five checkbox options. Choosing the type turns the month
 * field and the manual-movements checkbox on or off. The sort order is saved whenever the user
 * picks it in its combo. The type and the checkbox states are copied into fields only when OK is
 * pressed. For type "R", OK also reads the month and requires it; otherwise the dialog closes
 * without reading it. The caller reads every value through the getters after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.google.common.collect.Lists;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosRelatorioRegistroInventarioDialog extends
		VelvonorDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private VelvonorFormattedDateText fdtMesInicial;
	private Text txtMesInicial;
	/**
	 * Type codes; the label provider shows "A" as "Atual" and any other value as "Retroativo".
	 */
	private List<String> tipoList = Lists.newArrayList("A", "R");
	private ComboViewer cvTipo;
	private ComboViewer cvOrdenacao;
	
	private String tipo;
	
	/**
	 * Defaults to "C" to match the first item shown at startup. Calling select(0) on the combo
	 * fires no selection event, so this stays "C" until the user picks another entry.
	 */
	private String ordem = "C";
	/**
	 * Sort codes; the label provider shows "D" (any letter case) as "Descrição" and anything else
	 * as "Codigo interno".
	 */
	private List<String> listOrdem = Arrays.asList("C","D");
	
	
	/**
	 * Set only when OK is pressed with type "R"; for type "A" it keeps its earlier value, which is
	 * null unless setVigencia was called.
	 */
	private Date vigencia;
	private Button btnIgnorarMovimentaesManuais;
	private boolean ignorarMov;
	private Button btnIgnorarProdutosDesativados;
	private boolean ignorarDes;
	private Button btnDesconsiderarProdutosEstoqueZerado;
	private boolean desconsiderarProdutoEstoqueZerado;
	private Button btnIgnorarValorVenda;
	private boolean ignorarValorVenda;
	private Button btnOcultarColunaCusto;
	private boolean ocultarColunaCusto;
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Section sctnPeriodo = formToolkit.createSection(area, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Período");
		
		Composite composite = new Composite(sctnPeriodo, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnPeriodo.setClient(composite);
		composite.setLayout(new GridLayout(2, false));
		
		Label lblTipo = new Label(composite, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		
		cvTipo = new ComboViewer(composite, SWT.READ_ONLY);
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setInput(tipoList);
		cvTipo.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return element.equals("A") ? "Atual" : "Retroativo";
			}
		});
		// The fields used here are created further down; this works because the listener runs only
		// on user selection, after the whole area has been built.
		cvTipo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				String selection = (String) SelectionHelper.getObject(cvTipo.getSelection());
				// "R" enables the month and the manual-movements option. Any other type clears the
				// month and disables those two. The zeroed-stock option is enabled in both
				// branches.
				if ("R".equals(selection)) {
					txtMesInicial.setEnabled(true);
					btnIgnorarMovimentaesManuais.setEnabled(true);
					btnDesconsiderarProdutosEstoqueZerado.setEnabled(true);
				}else{
					fdtMesInicial.setValue(null);
					txtMesInicial.setEnabled(false);
					btnIgnorarMovimentaesManuais.setEnabled(false);
					btnDesconsiderarProdutosEstoqueZerado.setEnabled(true);
				}
			}
		});
		Combo comboTipo = cvTipo.getCombo();
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTipo);
		// Programmatic select fires no event, so the listener does not run here. The disabled
		// month field and the disabled manual-movements checkbox below are set by hand to match
		// the initial "Atual".
		comboTipo.select(0);
		
		Label lblVigncia = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblVigncia, true, true);
		lblVigncia.setText("Vigência");
		
		// A month-format date field. getControl exposes its Text widget, which is what gets laid
		// out and enabled or disabled.
		fdtMesInicial = new VelvonorFormattedDateText(composite, SWT.BORDER, VelvonorFormattedDateText.TipoDateFormatterEnum.MENSAL_FORMAT);
		txtMesInicial = fdtMesInicial.getControl();
		GridData gd_txtMesInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtMesInicial.widthHint = 204;
		txtMesInicial.setLayoutData(gd_txtMesInicial);
		txtMesInicial.setEnabled(false);
		
		Label lblOrdenarPor = new Label(composite, SWT.NONE);
		lblOrdenarPor.setText("Ordenar");
		formToolkit.adapt(lblOrdenarPor, true, true);
		
		cvOrdenacao = new ComboViewer(composite, SWT.READ_ONLY);
		Combo cbOrdenarPor = cvOrdenacao.getCombo();
		cbOrdenarPor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Listens on the raw Combo rather than the viewer, so ordem changes only on user selection
		// and not through setInput or select.
		cbOrdenarPor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ordem = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
			}
		});
		cvOrdenacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element.toString().equalsIgnoreCase("D")){
					return "Descrição";
				}else{
					return "Codigo interno";
				}
			}
		});
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		// setInput comes after setContentProvider because a JFace structured viewer needs its
		// content provider before it receives input.
		cvOrdenacao.setInput(listOrdem);
		formToolkit.paintBordersFor(cbOrdenarPor);
		cbOrdenarPor.select(0);
		
		// The checkboxes go straight into the one-column area, outside the section, so each one
		// takes its own row.
		btnIgnorarMovimentaesManuais = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnIgnorarMovimentaesManuais, true, true);
		btnIgnorarMovimentaesManuais.setText("Ignorar movimentações manuais e auxiliares");
		btnIgnorarMovimentaesManuais.setEnabled(false);
		
		btnIgnorarProdutosDesativados = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnIgnorarProdutosDesativados, true, true);
		btnIgnorarProdutosDesativados.setText("Ignorar produtos desativados");
		btnIgnorarProdutosDesativados.setEnabled(true);
		
		btnDesconsiderarProdutosEstoqueZerado = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnDesconsiderarProdutosEstoqueZerado, true, true);
		btnDesconsiderarProdutosEstoqueZerado.setText("Desconsiderar produtos zerados e negativados");
		btnDesconsiderarProdutosEstoqueZerado.setEnabled(true);

        btnIgnorarValorVenda = new Button(area, SWT.CHECK);
        formToolkit.adapt(btnIgnorarValorVenda, true, true);
        btnIgnorarValorVenda.setText("Ignorar valores de venda");
        btnIgnorarValorVenda.setEnabled(true);
        
        btnOcultarColunaCusto = new Button(area, SWT.CHECK);
        formToolkit.adapt(btnOcultarColunaCusto, true, true);
        btnOcultarColunaCusto.setText("Ocultar coluna valor de custo");
        btnOcultarColunaCusto.setEnabled(true);
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// tipo is read here, so getTipo returns null before OK unless setTipo was called.
		tipo = (String) SelectionHelper.getObject(cvTipo.getSelection());
		ignorarMov = btnIgnorarMovimentaesManuais.getSelection();
		ignorarDes = btnIgnorarProdutosDesativados.getSelection();
		desconsiderarProdutoEstoqueZerado = btnDesconsiderarProdutosEstoqueZerado.getSelection();
		ignorarValorVenda = btnIgnorarValorVenda.getSelection();
		ocultarColunaCusto = btnOcultarColunaCusto.getSelection();
		// The month is required only for "R". On failure the error shows and the dialog stays
		// open, but the checkbox fields above have already been updated.
		if ("R".equals(tipo)) {
			settarData();
			if (vigencia == null) {
				setErrorMessage("A vigência deve ser informada");
				return;
			}
        }
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(325, 421);
	}
	
	private void settarData(){
		// Casts the field's value to Date; it is null when the month is empty, and okPressed
		// treats that as missing.
		vigencia = (Date) fdtMesInicial.getValue();
	}
	
	public String getOrdem() {
		return ordem;
	}

	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório registro de inventário";
	}
	
	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório";
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getVigencia() {
		return vigencia;
	}

	public void setVigencia(Date vigencia) {
		this.vigencia = vigencia;
	}

	public boolean isDesconsiderarProdutoEstoqueZerado() {
        return desconsiderarProdutoEstoqueZerado;
    }

    public void setDesconsiderarProdutoEstoqueZerado(final boolean desconsiderarProdutoEstoqueZerado) {
        this.desconsiderarProdutoEstoqueZerado = desconsiderarProdutoEstoqueZerado;
    }

    public boolean isIgnorarMov() {
		return ignorarMov;
	}

	public void setIgnorarMov(boolean ignorarMov) {
		this.ignorarMov = ignorarMov;
	}

	public boolean isIgnorarDes() {
		return ignorarDes;
	}

	public void setIgnorarDes(boolean ignorarDes) {
		this.ignorarDes = ignorarDes;
	}

    public boolean isIgnorarValorVenda() {
        return ignorarValorVenda;
    }

    public void setIgnorarValorVenda(final boolean ignorarValorVenda) {
        this.ignorarValorVenda = ignorarValorVenda;
    }

    public boolean isOcultarColunaCusto() {
        return ocultarColunaCusto;
    }

    public void setOcultarColunaCusto(final boolean ocultarColunaCusto) {
        this.ocultarColunaCusto = ocultarColunaCusto;
    }
}
