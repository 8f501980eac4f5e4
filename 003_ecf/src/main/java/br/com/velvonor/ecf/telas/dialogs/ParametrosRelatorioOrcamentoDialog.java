/*
 * A dialog that gathers filter values for a report: an optional client picked through a selection
 * dialog, an optional status, a required start and end date, and a flag for showing the profit
 * estimate. The client, status and flag fields are written by widget listeners as soon as the user
 * acts, while the two dates are read from their pickers only when OK is pressed. The caller opens
 * the dialog and reads the getters afterwards; the dates stay null unless OK got past the period
 * check.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosRelatorioOrcamentoDialog extends VelvonorDialog {

	private Text txtCliente;
	
	/**
	 * Null until a client is chosen, and set back to null by the clear button.
	 */
	private ClienteFornecedor cliente;
	/**
	 * Stays null if the user never picks an entry in the status combo.
	 */
	private Status status;
	
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	/**
	 * Copied from the two date pickers in setarData; not tied to the widgets.
	 */
	private Date dataInicial, dataFinal;
	
	/**
	 * Creates the search and clear buttons and adapts the checkbox.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	
	private boolean mostrarLucro;
	private Button btnRelatorioDetalhado;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// Four columns; the empty labels below fill unused cells so each label and its field start
		// a new row.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(container, SWT.BORDER);
		txtCliente.setEditable(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));		
		
		Button btnSelecionar = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if(cf != null){
					// Only a non-null result replaces the client, so cancelling the selection
					// dialog keeps the previous choice.
					cliente = cf;
					// Shows the client as trade name and CPF/CNPJ joined by " - ", for example
					// "Loja X - 12345678000199".
					txtCliente.setText(cliente.getNomeFantasia()+" - "+cliente.getCpfCnpj());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimpar = formToolkit.createButton(container, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				txtCliente.setText("");
			}
		});
		btnLimpar
				.setImage(ResourceManager
						.getPluginImage(
								"br.com.velvonor.ecf",
								"assets/funcoes/clear16.png"));
		
		Label lblSituao = new Label(container, SWT.NONE);
		lblSituao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSituao.setText("Situação");
		
		ComboViewer cvStatus = new ComboViewer(container, SWT.READ_ONLY);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				// Takes the first selected element, which is null for an empty selection.
				status = (Status) selecao.getFirstElement();
			}
		});
		cvStatus.setLabelProvider(new LabelProvider(){	
			@Override
		    public String getText(Object element) {		
		        return ((Status) element).getDescricao();
		    }
		});
		final Combo comboSituacao = cvStatus.getCombo();
		// Runs after the content and label providers are set. Offers three statuses, with none
		// selected at first.
		cvStatus.setInput(new Status[]{Status.ABERTO, Status.CANCELADO, Status.FECHADO});
		comboSituacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// These two fillers take the button columns of the status row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 90;		
		dtInicial.setLayoutData(gd_dtInicial);
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 90;
		dtFinal.setLayoutData(gd_dtFinal);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		// Two fillers close the end-date row and the third takes column one of the next row, so
		// the checkbox lines up under the value fields.
		new Label(container, SWT.NONE);
		
		this.btnRelatorioDetalhado = new Button(container, SWT.CHECK);
		btnRelatorioDetalhado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the checkbox state on every click, so isMostrarLucro matches what the
				// user last saw.
				setMostrarLucro(btnRelatorioDetalhado.getSelection());
				
			}
		});
		formToolkit.adapt(btnRelatorioDetalhado, true, true);
		btnRelatorioDetalhado.setText("Mostrar estimativa de lucro");
		// Fills the last two columns of the checkbox row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 443 by 350 pixels.
		return new Point(443, 350);
	}
	
	@Override
	protected void okPressed() {
		// The dates must be read here, before the check, because nothing else copies them from the
		// pickers.
		setarData();
		// If either date is empty, an error message is shown and the dialog stays open. Client and
		// status may still be null after OK.
		if(dataInicial == null || dataFinal == null){
			setErrorMessage("Informe o período");
			return;
		}
		super.okPressed();
	}
	
	private void setarData() {
		// Both values are overwritten on each OK, so a date cleared after a failed attempt is null
		// again.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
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
	
	public Status getStatus() {
		return status;
	}
	
	@Override
	public String getTitleDialog() {
		return "Relatório de orçamentos";
	}

	@Override
	public String getMessageDialog() {
		// No message text is given for the title area.
		return null;
	}

	@Override
	public Image getImageDialog() {
		// No image is given for the title area.
		return null;
	}
	
	public boolean isMostrarLucro() {
		return mostrarLucro;
	}

	public void setMostrarLucro(boolean mostrarLucro) {
		this.mostrarLucro = mostrarLucro;
	}
}
