/*
 * Asks whether to select an existing customer or register a new one before generating a service
 * order or a pedido. Two custom buttons replace the default bar. Pressing either stores its id and
 * closes through okPressed, so a caller reads getEscolha after the dialog returns. The title and
 * the body text both depend on TipoSelecionado, which is ORDEM_SERVICO when none is given.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CadastrarOuSelecionarClienteDialog extends VelvonorDialog {

	/**
	 * Holds BTN_SELECIONAR or BTN_CADASTRAR once a button is pressed. It stays 0, matching
	 * neither, if the dialog closes any other way.
	 */
	private int botao;
	private TipoSelecionado tipo;

	public static final int BTN_SELECIONAR = 1;
	public static final int BTN_CADASTRAR = 2;

	public static enum TipoSelecionado {
		ORDEM_SERVICO("Gerar ordem de servico"),
		PEDIDO("Gerar pedido");
		
		private String titulo;
		
		TipoSelecionado(String titulo) {
			this.titulo = titulo;
		}
		
		public String getTitulo() {
			return titulo;
		}
	}
	
	public CadastrarOuSelecionarClienteDialog() {
		tipo = TipoSelecionado.ORDEM_SERVICO;
	}
	
	public CadastrarOuSelecionarClienteDialog(TipoSelecionado tipo) {
		this.tipo = tipo;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
	    Label text = new Label(area, SWT.WRAP | SWT.LEFT);
	    text.setLayoutData(new GridData(256, SWT.TOP, true, false, 1, 1));
	    text.setText(getMensagem());
	    return area;
	}

	public int getEscolha() {
		return botao;
	}

	// create two buttons:
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, BTN_SELECIONAR, "Selecionar Cliente", true);
		createButton(parent, BTN_CADASTRAR, "Cadastrar Cliente", true);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(463, 239);
	}

	@Override
	protected void buttonPressed(int buttonId) { 
		// Every button id arrives here, so both choices end with the OK return code and the caller
		// must tell them apart through getEscolha.
		botao = buttonId; 
		okPressed(); 
	}

	@Override
	public String getTitleDialog() {
		return tipo.getTitulo();
	}

	@Override
	public String getMessageDialog() {
		return "Deseja selecionar ou cadastrar um cliente?";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public TipoSelecionado getTipo() {
		return tipo;
	}

	public void setTipo(TipoSelecionado tipo) {
		this.tipo = tipo;
	}
	
	/**
	 * With PEDIDO the text reads "Para gerar um pedido é necessário..."; any other type produces
	 * the service-order wording.
	 */
	private String getMensagem() {
		return String.format("Para gerar %s é necessário cadastrar o cliente informado. Deseja cadastrar um cliente novo ou informar um cliente já cadastrado?", 
				getTipo().equals(TipoSelecionado.ORDEM_SERVICO) ? "uma ordem de serviço" : "um pedido");
	}

}
