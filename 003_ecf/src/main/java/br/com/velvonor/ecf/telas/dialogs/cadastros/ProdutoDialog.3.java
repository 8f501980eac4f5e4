package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ProdutoDialog extends VelvonorCadastroDialog {
	private TabFolder tabFolder;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Label lblValorVenda;
	
	//Ajusta o rótulo do valor de venda para o valor à vista
	private void createFieldAPrazo(Composite compositeValor) {		
		lblValorVenda.setText("Valor à vista");		
	}
	
	private void tabItemLog() {
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		Section sctnLog = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmLog.setControl(sctnLog);
		// Spans 2 columns of the parent grid; the section is also the tab's control.
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		// The composite must be set as the section's client for it to be shown inside the section
		// body.
		sctnLog.setClient(compositeLog);
		GridLayout gl_compositeLog = new GridLayout(2, false);
		// Zero vertical margin keeps the log rows flush with the section title bar.
		gl_compositeLog.marginHeight = 0;
		compositeLog.setLayout(gl_compositeLog);
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		GridData gd_lblUsuarioCadastro = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		// The 5-pixel indent on every second-column widget keeps the user column aligned under its
		// label.
		gd_lblUsuarioCadastro.horizontalIndent = 5;
		lblUsuarioCadastro.setLayoutData(gd_lblUsuarioCadastro);
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");
		
		// The log grid has two columns filled row by row, so creation order places each widget:
		// label row (data, usuário), field row, then the same for alteração. Reordering these
		// blocks swaps cells.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();		
		// Log fields are display only; disabled so the user cannot edit audit data.
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Only the creation date gets a width hint; the alteration date below shares this column,
		// so it follows the same width.
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		GridData gd_txtUsuarioCadastro = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gd_txtUsuarioCadastro.horizontalIndent = 5;
		txtUsuarioCadastro.setLayoutData(gd_txtUsuarioCadastro);
		formToolkit.adapt(txtUsuarioCadastro, true, true);
        
        Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
        formToolkit.adapt(lblDataAlteracao, true, true);
        lblDataAlteracao.setText("Data alteração");
        
        Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
        GridData gd_lblUsuarioAlteracao = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
        gd_lblUsuarioAlteracao.horizontalIndent = 5;
        lblUsuarioAlteracao.setLayoutData(gd_lblUsuarioAlteracao);
        formToolkit.adapt(lblUsuarioAlteracao, true, true);
        lblUsuarioAlteracao.setText("Usuário alteração");
        
        txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
        txtDataAlteracao.setEnabled(false);
        txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtDataAlteracao, true, true);
        
        txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
        txtUsuarioAlteracao.setEnabled(false);
        GridData gd_txtUsuarioAlteracao = new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1);
        gd_txtUsuarioAlteracao.horizontalIndent = 5;
        txtUsuarioAlteracao.setLayoutData(gd_txtUsuarioAlteracao);
        formToolkit.adapt(txtUsuarioAlteracao, true, true);
        
        Label lblEmpresa = new Label(compositeLog, SWT.NONE);
        formToolkit.adapt(lblEmpresa, true, true);
        lblEmpresa.setText("Empresa");
        
        // Empty filler label occupies the second column of the "Empresa" row so txtEmpresa starts
        // on a new row and can span both columns.
        new Label(compositeLog, SWT.NONE);
        
        txtEmpresa = new Text(compositeLog, SWT.BORDER);
        txtEmpresa.setEnabled(false);
        // Spans 2 columns to take the whole row under the "Empresa" label and its filler.
        txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.adapt(txtEmpresa, true, true);
	}
}
