/*
 * Dialog that asks for a surcharge amount in a money field and hands it back through getValor. The
 * constructor's saldo is the starting value; okPressed replaces it with the parsed text only when
 * the text is non-empty and not zero, so a cancelled dialog leaves getValor returning saldo.
 * setFocus can be called from outside to put the cursor back in the field.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class LancarAcrescimoContaGourmetDialog extends VelvonorDialog {

	private Text txtValor;
	/**
	 * Starts as the saldo passed in and is replaced only by a successful okPressed.
	 */
	private BigDecimal valor;

	public LancarAcrescimoContaGourmetDialog( BigDecimal saldo ) {
		this.valor = saldo;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea( Composite parent ) {
		Composite area = ( Composite ) super.createDialogArea( parent );
		Composite container = new Composite( area, SWT.NONE );
		container.setLayout( new GridLayout( 2, false ) );
		container.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		
		Label lblNumero = new Label( container, SWT.NONE );
		lblNumero.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
		lblNumero.setText( "Acréscimo" );
		
		txtValor = new MoneyTextField( container, SWT.BORDER );
		txtValor.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 ) );
		txtValor.selectAll();
		txtValor.forceFocus();
		return area;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point( 240, 220 );
	}

	@Override
	protected void okPressed() {
		// An empty field keeps the dialog open with an error and leaves valor unchanged.
		if( txtValor.getText().isEmpty() ){
			setErrorMessage( "Informe o valor do desconto" );
			return;
		}

		// Turns the Brazilian format into BigDecimal syntax: "1.234,56" loses its thousands dots
		// to "1234,56", then the comma becomes a dot, giving 1234.56.
		valor = new BigDecimal( txtValor.getText().replace( ".", "" ).replace( ",", "." ) );

		// compareTo ignores scale, so "0,00" parsed as 0.00 is refused like 0; negative amounts
		// are not checked here.
		if ( getValor() == null || getValor().compareTo( BigDecimal.ZERO ) == 0 ) {
			setErrorMessage( "Informe um valor superior a '0'" );
			return;
		}
		super.okPressed();
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setFocus() {
		// asyncExec queues the focus and selection to run later on the UI thread, after the
		// current event has finished.
		Display.getDefault().asyncExec( () -> {
				txtValor.forceFocus();
				txtValor.selectAll();
		} );
	}

	@Override
	public String getTitleDialog() {
		return "Acréscimo";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o valor do acréscimo";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage( "produto/acrescimo32.png" );
	}
}
