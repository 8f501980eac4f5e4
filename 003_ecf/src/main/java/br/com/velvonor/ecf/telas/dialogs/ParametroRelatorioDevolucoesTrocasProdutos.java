/*
 * Collects a date range and an optional client as parameters for the returns and exchanges report.
 * createDialogArea builds two date pickers and a client section whose buttons set or clear cliente
 * and then refresh the disabled text through atualizarTextoCliente. okPressed reads both pickers
 * into the date fields. If a read throws, it shows the error and keeps the dialog open; otherwise
 * it closes the dialog so the caller can read the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametroRelatorioDevolucoesTrocasProdutos extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Date dataInicial;
	private Date dataFinal;
	private Text txtCliente;
	/**
	 * null means no client is chosen. Only the section buttons or setCliente change it.
	 */
	private ClienteFornecedor cliente = null;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Section sctnCliente;

	public ParametroRelatorioDevolucoesTrocasProdutos() {}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Five columns: the two label-picker pairs fill four cells of the first row, and the
		// client section below spans all five.
		area.setLayout(new GridLayout(5, false));
		// This Label shadows the dataInicial field inside this method, as the dataFinal label does
		// below. The Date fields are therefore assigned only through the setters, as okPressed
		// does.
		Label dataInicial = new Label(area, SWT.NONE);
		GridData gd_dataInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dataInicial.widthHint = 63;
		dataInicial.setLayoutData(gd_dataInicial);
		formToolkit.adapt(dataInicial, true, true);
		dataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		Label dataFinal = new Label(area, SWT.NONE);
		GridData gd_dataFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dataFinal.widthHint = 57;
		dataFinal.setLayoutData(gd_dataFinal);
		formToolkit.adapt(dataFinal, true, true);
		dataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		dtFinal.setLayoutData(gdDtFinal);


		sctnCliente = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnCliente = new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1);
		gd_sctnCliente.widthHint = 421;
		sctnCliente.setLayoutData(gd_sctnCliente);
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");

		Composite composite2 = new Composite(sctnCliente, SWT.NONE);
		formToolkit.adapt(composite2);
		formToolkit.paintBordersFor(composite2);
		sctnCliente.setClient(composite2);
		// Ten columns: the text spans eight cells and the two buttons take the last two cells of
		// the row.
		composite2.setLayout(new GridLayout(10, false));

		txtCliente = new Text(composite2, SWT.BORDER);
		GridData gd_txtCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1);
		gd_txtCliente.widthHint = 302;
		txtCliente.setLayoutData(gd_txtCliente);
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);

		Button btnSelecionalCliente = new Button(composite2, SWT.NONE);
		btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Whatever the helper returns, null included, replaces the current client, and the
				// text is refreshed to match.
				cliente = DialogHelper.openClientesSelectionDialog();
				atualizarTextoCliente();
			}

		});
		btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalCliente, true, true);

		Button btnLimparCliente = new Button(composite2, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				cliente = null;
				atualizarTextoCliente();
			}

		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		
		return area;
	}

	@Override
	protected void okPressed() {
		// Both reads sit in one try. If the first read succeeds and the second throws, dataInicial
		// keeps the new value while the error is shown and super.okPressed is skipped.
		try {
			setDataInicial(dtInicial.getValue());
			setDataFinal(dtFinal.getValue());
		} catch (Exception ve) {
			MessageHelper.openError(ve.getMessage());
			return;
		}
		super.okPressed();
	}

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

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	protected void atualizarTextoCliente() {
		// Shows the client's name, or an empty string when no client is chosen.
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
	}

	@Override
	protected Point getInitialSize() {
		// Fixed opening size of 450 by 270 pixels.
		return new Point(450, 270);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Devoluções/Trocas de produtos";
	}
	@Override
	public String getMessageDialog() {
		return "Insira os parâmetros para gerar o relatório de detalhamento de vendas por documento";
	}
	@Override
	public Image getImageDialog() {
		return null;
	}
}
