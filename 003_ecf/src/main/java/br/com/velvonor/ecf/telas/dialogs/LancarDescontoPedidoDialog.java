/*
 * Collects a discount for an order. The user picks whether it applies to products or services,
 * picks the discount type (shown by its symbol) and types the amount. createDialogArea builds the
 * controls and preselects the type from the logged company's preference. okPressed checks in order
 * for empty text, zero, no type and a percentage above 100, and on any failure it shows an error
 * and keeps the dialog open. valor is overwritten as soon as the text parses, while tipoDesconto
 * and servicoSelecionado are set only when every check passes; the caller reads all three through
 * the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class LancarDescontoPedidoDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private BigDecimal valor;
	/**
	 * Fixed choices for the 'Aplicar em' combo; okPressed matches the chosen text against the
	 * literal "Serviços", so renaming that entry changes its result.
	 */
	private List<String> tiposDespesas = Arrays.asList("Produtos", "Serviços"); 
	private TipoDescontoEnum tipoDesconto;
	private MoneyTextField txtValor;
	private ComboViewer cvTipoDesconto;
	private ComboViewer cvTipoDespesa;
	
	private String titulo = "Desconto";
	private String mensagem = "Informe o valor do desconto";
	private Image imagem = ResourceManager.getPluginImage("produto/procomao32.png");
	/**
	 * Stays false unless OK succeeds with "Serviços" chosen; it can also be set from outside
	 * through its setter.
	 */
	boolean servicoSelecionado = false; 

	/**
	 * valor starts as the given balance, so getValor returns it unchanged if the dialog is
	 * cancelled before OK parses a new amount.
	 */
	public LancarDescontoPedidoDialog(BigDecimal saldo) {
		this.valor = saldo;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblAplicarEm = new Label(composite, SWT.NONE);
		lblAplicarEm.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAplicarEm.setText("Aplicar em");
		formToolkit.adapt(lblAplicarEm, true, true);
		
		cvTipoDespesa = new ComboViewer(composite, SWT.READ_ONLY);
		cvTipoDespesa.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return element.toString();
			}
			
		});
		
		cvTipoDespesa.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoDespesa.setInput(tiposDespesas);
		
		Combo comboTipoDespesa = cvTipoDespesa.getCombo();
		comboTipoDespesa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		comboTipoDespesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(comboTipoDespesa);
		// Defaults the target to the first entry, "Produtos", so this combo always has a
		// selection.
		comboTipoDespesa.select(0);
		
		Label lblDesconto = new Label(composite, SWT.NONE);
		lblDesconto.setText("Tipo");
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		
		cvTipoDesconto = new ComboViewer(composite, SWT.READ_ONLY);
		cvTipoDesconto.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoDesconto.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				TipoDescontoEnum tipo = (TipoDescontoEnum) element;
				return tipo.getSimbolo();
			}
			
		});
		cvTipoDesconto.setInput(TipoDescontoEnum.values());
		Combo comboTipoDesconto = cvTipoDesconto.getCombo();
		comboTipoDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdComboTipoDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoDesconto.widthHint = 35;
		comboTipoDesconto.setLayoutData(gdComboTipoDesconto);
		formToolkit.paintBordersFor(comboTipoDesconto);
		
		txtValor = new MoneyTextField(composite, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValor, true, true);
		// Selecting all and forcing focus lets the user type the amount straight away.
		txtValor.selectAll();
		txtValor.forceFocus();
		
		// Must run after cvTipoDesconto has its input, since it selects by index into that input.
		verificarTipoPadraoDesconto();
		return area;
	}
	
	/**
	 * Selects index 0 for PERCENTUAL and 1 otherwise; the indexes follow the order of
	 * TipoDescontoEnum.values() set as the combo input. With no company preference or no default
	 * type, the combo stays unselected, and okPressed stops at the missing-type message until the
	 * user picks one.
	 */
	private void verificarTipoPadraoDesconto(){
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null &&
				PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoDescontoPadrao() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoDescontoPadrao().equals(TipoDescontoEnum.PERCENTUAL)) {
				cvTipoDesconto.getCombo().select(0);
			} else {
				cvTipoDesconto.getCombo().select(1);
			}
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(260,260);
	}

	@Override
	protected void okPressed() {
		if (txtValor.getText().isEmpty()) {
			setErrorMessage("Informe o valor do desconto");
			return;
		}
		// Turns Brazilian-formatted text into a BigDecimal by dropping thousands dots and changing
		// the decimal comma, so "1.234,56" becomes "1234.56". Text that still isn't numeric makes
		// the constructor throw NumberFormatException.
		valor = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
		// Only an amount equal to zero is rejected here; compareTo ignores scale, so "0,00" is
		// caught too.
		if (getValor() == null || getValor().compareTo(BigDecimal.ZERO) == 0) {
			setErrorMessage("Informe um valor superior a '0'");
			return;
		}
		
		// With no type selected the dialog stays open with an error message.
		tipoDesconto = (TipoDescontoEnum) SelectionHelper.getObject(cvTipoDesconto.getSelection());
		if (tipoDesconto == null) {
			setErrorMessage("Informe o tipo do desconto");
			return;
		}
		
		// The cap applies only to percentages: 100 passes and 100.5 is rejected, while a
		// fixed-value discount has no upper bound here.
		if (tipoDesconto.equals(TipoDescontoEnum.PERCENTUAL) && getValor().compareTo(MoneyHelper.ONE_HUNDRED) > 0) {
			setErrorMessage("Informe um valor inferior a '100'");
			return;
		}
		
		// The selection prints as a bracketed list such as "[Serviços]"; stripping the brackets
		// leaves the element text, which is then matched exactly.
		servicoSelecionado = cvTipoDespesa.getSelection().toString().replace("[", "").replace("]", "").equals("Serviços");
		
		super.okPressed();
	}

	public BigDecimal getValor() {
		return valor;
	}

	public TipoDescontoEnum getTipoDesconto() {
		return tipoDesconto;
	}
	
	public boolean isServicoSelecionado() {
		return servicoSelecionado;
	}
	
	public void setServicoSelecionado(boolean servicoSelecionado) {
		this.servicoSelecionado = servicoSelecionado;
	}
	
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	public void setImagem(Image imagem) {
		this.imagem = imagem;
	}
	
	@Override
	public String getTitleDialog() {
		return titulo;
	}

	@Override
	public String getMessageDialog() {
		return mensagem;
	}

	@Override
	public Image getImageDialog() {
		return imagem;
	}
	
}
