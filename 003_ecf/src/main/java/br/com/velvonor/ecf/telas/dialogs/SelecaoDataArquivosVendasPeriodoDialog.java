/*
 * Shows a dialog that asks for a date period and a destination directory for an exported sales
 * file, then gives the caller the chosen period, directory and a generated file name.
 * createDialogArea builds the form, fills the period with the previous month through
 * carregarDatas, and proposes a file name built from the logged-in company's name and both dates.
 * The destination button stores the directory picked in a save dialog into caminho. okPressed will
 * not close the dialog until caminho is set; it then copies the widget dates into dtInicial and
 * dtFinal and rebuilds nomeArquivo, so those getters return null until OK has been accepted.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class SelecaoDataArquivosVendasPeriodoDialog extends VelvonorDialog {

	private Date dtInicial;
	private Date dtFinal;
	/**
	 * Defaults to "SPED" and is read or changed only through its getter and setter.
	 */
	private String tipoDoc = "SPED";

	/**
	 * Toolkit bound to the default display; it styles the section, the inner composite and the
	 * labels created below.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private VelvonorFormattedDateText txtDataInicial;
	private VelvonorFormattedDateText txtDataFinal;
	private Text txtLocalBackup;
	private Button btnDestino;
	private Text txtNomeArquivo;

	/**
	 * Stays null until a directory is picked in the save dialog or setCaminho is called; okPressed
	 * treats null as "no destination chosen".
	 */
	private String caminho;

	/**
	 * Filled only in okPressed or through setNomeArquivo.
	 */
	private String nomeArquivo;

	/**
	 * Create the dialog area contents.
	 *
	 * @return the dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		this.setMessage("Selecione o período e o tipo do documento para que seja gerado o arquivo eletrônico");
		this.setTitle("Vendas do Período");
		this.setTitleImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/venda32.png"));
		GridData gridData = null;
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		Section sctnNewSection = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnNewSection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("Periodo");

		Composite composite = new Composite(sctnNewSection, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnNewSection.setClient(composite);
		// Each row fills all seven columns: label 3 + start date 1 + label 1 + end date 2, then
		// label 3 + file name 4, then label 3 + location 3 + button 1.
		composite.setLayout(new GridLayout(7, false));

		Label lblDataInicial = new Label(composite, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		lblDataInicial.setText("Data inicial");
		formToolkit.adapt(lblDataInicial, true, true);

		txtDataInicial = new VelvonorFormattedDateText(composite);
		Text text = txtDataInicial.getControl();
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gridData.widthHint = 135;
		text.setLayoutData(gridData);

		GridData gd_txtDataInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtDataInicial.widthHint = 83;

		Label lblDataFinal = new Label(composite, SWT.NONE);
		GridData gd_lblDataFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lblDataFinal.setLayoutData(gd_lblDataFinal);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");

		txtDataFinal = new VelvonorFormattedDateText(composite);
		Text text_1 = txtDataFinal.getControl();
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 127;
		text_1.setLayoutData(gridData);

		GridData gd_txtDataFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtDataFinal.widthHint = 93;

		// This must run after both date widgets exist, because it sets both of them. It must also
		// run before the file name below is built, because that name reads both values.
		carregarDatas();

		Label lblNomeArquivo = new Label(composite, SWT.NONE);
		lblNomeArquivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblNomeArquivo, true, true);
		lblNomeArquivo.setText("Nome do arquivo");

		txtNomeArquivo = new Text(composite, SWT.BORDER);
		txtNomeArquivo.setEnabled(false);
		txtNomeArquivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		// The proposed name is "SPED - ", the upper-cased company name, a space, the start date, "
		// - " and the end date, with both dates in ddMMyyyy. The field is disabled, so only the
		// save dialog can change it.
		txtNomeArquivo.setText("SPED" + " - " + EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres().toUpperCase() + " "
				+ formatarDiaMesAno((Date) txtDataInicial.getValue()) + " - " + formatarDiaMesAno((Date) txtDataFinal.getValue()));

		Label lbllocal = new Label(composite, SWT.NONE);
		lbllocal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lbllocal, true, true);
		lbllocal.setText("Local do arquivo");

		txtLocalBackup = new Text(composite, SWT.BORDER);
		txtLocalBackup.setEnabled(false);
		txtLocalBackup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtLocalBackup.setToolTipText("Local (diretório) onde será salvo o backup gerado");

		btnDestino = new Button(composite, SWT.NONE);
		btnDestino.setImage(ImageCache.getImage("funcoes/selecionar16.png"));
		btnDestino.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save dialog filtered to *.txt and prefilled with the current proposed name.
				FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
				fd.setText("Selecione o diretório para salvar o arquivo.");
				fd.setFilterExtensions(new String[] { "*.txt" });
				fd.setFileName(txtNomeArquivo.getText());
				fd.open();
				// A non-empty filter path is taken as the chosen directory. The name returned by
				// the dialog replaces the displayed one, and the path is shown in the disabled
				// location field. An empty path leaves caminho and both fields as they were.
				if (!fd.getFilterPath().isEmpty()) {
					caminho = fd.getFilterPath();
					txtNomeArquivo.setText(fd.getFileName());
					txtLocalBackup.setText(caminho);
				}
			}
		});
		btnDestino.setToolTipText("Selecione o diretório (local) onde será salvo o backup gerado");

		return area;

	}

	/**
	 * Preenche o período com o primeiro e o último dia do mês anterior à data atual.
	 */
	private void carregarDatas() {
		Calendar c = Calendar.getInstance();
		// The base time comes from DateHelper.buscarDataHoraInternet rather than the local clock.
		c.setTime(DateHelper.buscarDataHoraInternet());
		// Calendar.add keeps the result inside the previous month, clamping the day when needed
		// (day 31 moved back into a 30-day month becomes day 30). January rolls back to December
		// of the prior year, so first and last day always bracket one whole month.
		c.add(Calendar.MONTH, -1);
		Date dataFinal = DateHelper.getUltimoDiaMes(c.getTime());
		Date dataInicial = DateHelper.getPrimeiroDiaMes(c.getTime());

		txtDataFinal.setValue(dataFinal);
		txtDataInicial.setValue(dataInicial);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(604, 501);
	}

	@Override
	protected void okPressed() {

		// Blocks closing and shows an inline error until a destination exists.
		if (caminho == null) {
			this.setErrorMessage("Informe o caminho para salvar o arquivo");
			return;
		}

		// Must come before the name is built, because getDtInicial and getDtFinal read the fields
		// this fills.
		setarData();
		// The field is only checked for being non-empty. The stored name is rebuilt from the
		// committed dates with the same pattern as the proposal, not copied from the field.
		if (!txtNomeArquivo.getText().isEmpty()) {
			setNomeArquivo("SPED" + " - " + EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres().toUpperCase() + " "
					+ formatarDiaMesAno(getDtInicial()) + " - " + formatarDiaMesAno(getDtFinal()));
		}

		// Closes the dialog with the OK return code only after the checks above pass.
		super.okPressed();
	}

	/**
	 * Copies the current widget values without validating their order or presence.
	 */
	private void setarData() {
		dtInicial = (Date) txtDataInicial.getValue();
		dtFinal = (Date) txtDataFinal.getValue();

	}

	public Date getDtInicial() {
		return dtInicial;
	}

	public Date getDtFinal() {
		return dtFinal;
	}

	public String getTipoDoc() {
		return tipoDoc;
	}

	public void setTipoDoc(String tipoDoc) {
		this.tipoDoc = tipoDoc;
	}

	/**
	 * Fixed strings handed to VelvonorDialog; createDialogArea separately sets its own title and
	 * message text.
	 */
	@Override
	public String getTitleDialog() {
		return "Gerar arquivo SPED";
	}

	@Override
	public String getMessageDialog() {
		return "Gerar arquivo SPED";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("files/sped32.png");
	}

	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	/**
	 * Formats as day, month and year with no separators, day and month zero-padded (day 5 becomes
	 * "05"), giving eight characters. Null returns null, which string concatenation in the name
	 * renders as "null".
	 */
	public String formatarDiaMesAno(Date data) {
		return data == null ? null : new SimpleDateFormat("ddMMyyyy").format(data);
	}

}
