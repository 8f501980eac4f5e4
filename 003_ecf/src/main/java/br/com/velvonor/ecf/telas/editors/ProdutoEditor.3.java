package br.com.velvonor.ecf.telas.editors;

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

public class ProdutoEditor extends VelvonorEditor {
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TabFolder tabFolder;
	private Label lblValorComercial;
    
	private void createFieldAPrazo(Composite compositeValor) {
		lblValorComercial.setText("Valor à vista");
	}

	/** Builds the read-only log tab with creation/change dates, users and the company. */
	private void tabItemLog() {
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		// The Section is parented to the tab folder and then set as the tab's control; a control
		// parented elsewhere could not be shown by the tab.
		Section sctnLog = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmLog.setControl(sctnLog);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		// The composite must be the section's client so the section lays it out under its title
		// bar.
		sctnLog.setClient(compositeLog);
		// Two columns, filled row by row, so creation order sets the layout: a row of two labels,
		// then the two fields beneath them. Moving a widget shifts every later one into the other
		// column.
		compositeLog.setLayout(new GridLayout(2, false));
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");
		
		// The date fields are wrapped controls, so layout data and toolkit adaptation go on the
		// Text from getControl(), not on the wrapper.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		// The log fields are display-only and disabled, so the user can read them but not edit
		// them.
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// The width hint gives this column a fixed width; the date field below it in the same
		// column has no hint of its own.
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");
		
		Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");
		
		// Created after the two change labels so it sits under the date label, in the left column.
		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);
		
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		// Spans both columns so the company label and field take a full row of their own after the
		// date and user pairs.
		lblEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtEmpresa, true, true);
	}

}
