/*
 * Collects report filters for conhecimentos by user: a date period and an optional Usuario chosen
 * through a separate selection dialog. createDialogArea lays out the widgets, and its search
 * button opens the user picker. On a non-null result the button stores the user in usuario and
 * shows its login and name in a disabled text field. okPressed then copies both dates into fields,
 * so the date getters return null until OK, and getUsuario stays null if no user was picked.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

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

public class ParametrosConhecimentoUsuarioDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtUsuario;
	private DateChooserComboAdapter dataInicial;
	private DateChooserComboAdapter dataFinal;
	/**
	 * Null means no user was picked; the dialog message presents that as meaning all users.
	 */
	private Usuario usuario = null;
	private Date dtInicial;
	private Date dtFinal;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// Five columns: row one is Período, start, até, end and an empty filler; row two is the
		// Usuário label, the text field spanning three columns, and the search button.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label lblPeriodo = new Label(container, SWT.NONE);
		lblPeriodo.setText("Período");
		formToolkit.adapt(lblPeriodo, true, true);
		
		dataInicial = new DateChooserComboAdapter(container,SWT.BORDER,TipoDateChooser.INICIO);
		formToolkit.adapt(dataInicial, true, true);
		
		Label lblAte = new Label(container, SWT.NONE);
		lblAte.setText("até");
		formToolkit.adapt(lblAte, true, true);
		
		dataFinal = new DateChooserComboAdapter(container, SWT.BORDER,TipoDateChooser.FIM);
		formToolkit.adapt(dataFinal, true, true);
		// Fills the fifth cell so that the Usuário label starts the second row in column one.
		new Label(container, SWT.NONE);
		
		Label lblUsurio = new Label(container, SWT.NONE);
		lblUsurio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurio, true, true);
		lblUsurio.setText("Usuário");
		
		txtUsuario = new Text(container, SWT.BORDER);
		// Disabled so the user can be set only through the search button, never by typing.
		txtUsuario.setEnabled(false);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtUsuario, true, true);
		
		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Usuario usuarioSelecionado = DialogHelper.openUsuarioSelecionDialog();
				// A null result from the picker keeps the previous user and its text unchanged.
				if(usuarioSelecionado != null){
					usuario = usuarioSelecionado;
					atualizarTextoUsuario();
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);
		
		return area;
	}

	/**
	 * Expects usuario to be non-null; its only call here comes after the null check. The text is
	 * the login, then " - ", then the name.
	 */
	protected void atualizarTextoUsuario() {
		txtUsuario.setText(usuario.getUsuario() + " - " + usuario.getNome());
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 254);
	}
	
	@Override
	protected void okPressed() {
		// The dates are captured only on OK, and here the end date is stored exactly as the widget
		// returns it.
		setarDatas();
		super.okPressed();
	}
	
	private void setarDatas(){
		dtInicial = dataInicial.getValue();
		dtFinal = dataFinal.getValue();
	}
	
	
	public Date getDtFinal() {
		return dtFinal;
	}
	
	public Date getDtInicial() {
		return dtInicial;
	}
	
	public Usuario getUsuario() {
		return usuario;
	}

	@Override
	public String getTitleDialog() {
		return "Conhecimentos emitidios por usuário";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um usuário (ou nenhum para todos) para ter um relatório dos conhecimentos";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
