/*
 * Collects the parameters for the report named by getTitleDialog: a date range, a taker type
 * chosen from a combo, and an optional client picked through a separate selection dialog.
 * createDialogArea lays out the widgets. The client is stored as soon as it is picked or cleared,
 * while the dates and taker type are copied into fields only in okPressed, just before the dialog
 * closes. Callers read the results through the getters after the dialog returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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

public class ParametrosRelatorioConhecimentoTomadorDialog extends VelvonorDialog{

	/**
	 * Used only to give each widget the forms look through adapt; it is built on the default
	 * display when the dialog object is created.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Taker type code: 0 to 4 are the named entries of the combo's label provider and 5 means all.
	 * It starts at 0 and is overwritten from the combo selection when OK is pressed.
	 */
	private Integer tipoTomador=0;
	/**
	 * Client chosen with the search button; null when none was picked or after the clear button.
	 */
	private ClienteFornecedor cliente;
	private Date dataInicial;
	private Date dataFinal;
	private Text txtCliente;
	private ComboViewer cvTipoTomador;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Seven columns; the empty labels below fill cells so that each following group of
		// controls starts on the intended row.
		container.setLayout(new GridLayout(7, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));		
		
		Label lblPerido = new Label(container, SWT.NONE);
		lblPerido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblPerido, true, true);
		lblPerido.setText("Período");
		
		dtInicial = new DateChooserComboAdapter(container, SWT.BORDER, TipoDateChooser.INICIO);
		formToolkit.adapt(dtInicial, true, true);
		
		Label lblAte = new Label(container, SWT.NONE);
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");
		
		dtFinal = new DateChooserComboAdapter(container, SWT.BORDER, TipoDateChooser.FIM);
		formToolkit.adapt(dtFinal, true, true);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblTomador = new Label(container, SWT.NONE);
		lblTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTomador, true, true);
		lblTomador.setText("Tomador");
		
		
		cvTipoTomador = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoTomador.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoTomador.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(((Integer) element)==0){
					return "Remetente";
				}
				if(((Integer) element)==1){
					return "Expedidor";
				}
				if(((Integer) element)==2){
					return "Recebedor";
				}
				if(((Integer) element)==3){
					return "Destinatário";
				}
				if(((Integer) element)==4){
					return "Outros";
				}
				return "Todos";
			}
		});
		cvTipoTomador.setInput(Arrays.asList(5,0,1,2,3,4));
		
		// Keeps tipoTomador in step while the dialog is open; setarData reads the selection again
		// at OK anyway.
		cvTipoTomador.addSelectionChangedListener((event) ->{
			Integer tipo = (Integer)SelectionHelper.getObject(cvTipoTomador.getSelection());
			tipoTomador = tipo;
		});
		
		Combo comboTomador = cvTipoTomador.getCombo();
		GridData gdComboTomador = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdComboTomador.widthHint = 222;
		comboTomador.setLayoutData(gdComboTomador);
		new Label(container, SWT.NONE);
		
		new Label(container, SWT.NONE);
		// Selecting in code on the SWT combo does not notify the viewer's listeners, so
		// tipoTomador stays 0 until the user changes the combo or OK re-reads it.
		comboTomador.select(0);	
		
		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		// Display only: not editable and disabled, so the client can change only through the two
		// buttons beside it.
		txtCliente = new Text(container, SWT.BORDER);
		txtCliente.setEditable(false);
		GridData gdTxtCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdTxtCliente.widthHint = 237;
		txtCliente.setLayoutData(gdTxtCliente);
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				// A null result from the selection dialog leaves the previous client and text
				// unchanged; otherwise the field shows trade name and CPF/CNPJ joined by " - ".
				if(cf != null) {
					cliente=cf;
					txtCliente.setText(cliente.getNomeFantasia()+" - "+cliente.getCpfCnpj());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);
		
		Button btnLimpar = new Button(container, SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears both the stored client and its displayed text, so getCliente returns null
				// afterwards.
				cliente=null;
				txtCliente.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimpar, true, true);
		
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(420, 280);
	}
	
	@Override
	protected void okPressed() {
		// Values must be captured before super.okPressed, because closing disposes the widgets.
		// Nothing is checked here, so whatever the date adapters return is stored as it is.
		setarData();
		super.okPressed();
	}
	
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal   = dtFinal.getValue();
		tipoTomador = (Integer)SelectionHelper.getObject(cvTipoTomador.getSelection());
	}
	
	public Date getDataFinal() {
		return dataFinal;
	}
	
	public Date getDataInicial() {
		return dataInicial;
	}
	
	public ClienteFornecedor getCliente() {
		return cliente;
	}
	
	public Integer getTipoTomador() {
		return tipoTomador;
	}
	
	/**
	 * Only sets the field; the combo does not read it, and okPressed replaces it with the combo
	 * selection.
	 */
	public void setTipoTomador(Integer tipoTomador) {
		this.tipoTomador = tipoTomador;
	}

	@Override
	public String getTitleDialog() {
		return "Conhecimentos por tomador de serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um tomador (ou nenhum) e o período de datas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
