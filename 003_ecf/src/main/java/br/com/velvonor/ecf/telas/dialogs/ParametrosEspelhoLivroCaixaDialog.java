/*
 * Collects the parameters for the cash-book mirror report: a user, either a cash register number
 * or a range of opening dates, and whether to show the seller. The user is picked from a list of
 * all users. The register number is either typed as digits or picked in SelecaoCaixaDialog, and a
 * picked register is looked up so that its opening and closing dates fill the choosers. The date
 * choosers are enabled while the number field is empty or after a failed lookup. okPressed reads
 * that enabled state to decide whether the start date comes from the chooser or is forced to the
 * epoch. Results are read through the getters after OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosEspelhoLivroCaixaDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtUsuario;
	private Text txtNumeroCaixa;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private Button btnMostrarVendedor;

	/**
	 * Starts as an empty Usuario, so getUsuario returns an object even when no user was picked,
	 * unless the setter was given null.
	 */
	private Usuario usuario = new Usuario();
	/**
	 * Stays null when the number field is empty at OK; otherwise it holds the parsed register
	 * number.
	 */
	private Long caixaId;
	/**
	 * Starts true to match the checkbox, which is selected in code without firing its listener;
	 * after that the listener keeps the two in step.
	 */
	private boolean mostrarVendedor = true;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Five columns. The user and register rows are label, field spanning three and search
		// button (1+3+1). The date row is De, start chooser, até, end chooser and one empty label.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblUsuario = new Label(container, SWT.NONE);
		lblUsuario.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuario, true, true);
		lblUsuario.setText("Usuário");

		txtUsuario = new Text(container, SWT.BORDER);
		txtUsuario.setEnabled(false);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtUsuario, true, true);

		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUsuario();
			}
		});
		formToolkit.adapt(btnSelecionar, true, true);

		Label lblNDoCaixa = new Label(container, SWT.NONE);
		lblNDoCaixa.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNDoCaixa, true, true);
		lblNDoCaixa.setText("Nº do caixa");

		txtNumeroCaixa = new Text(container, SWT.BORDER);
		// Only digits may be typed; backspace and delete are always allowed
		txtNumeroCaixa.addVerifyListener(e -> {
			// Every character of the inserted text is checked, so a pasted string with any
			// non-digit is rejected whole.
			if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL && !e.text.isEmpty()) {
				if (!e.text.chars().allMatch(Character::isDigit)) {
					e.doit = false;
					return;
				}
			}
		});
		// A typed cash register number replaces the date filter
		txtNumeroCaixa.addModifyListener(e -> {
			// This also fires on a programmatic setText, so picking a register disables the
			// choosers before caixaExiste runs. Emptying the field enables them again.
			boolean enable = txtNumeroCaixa.getText().isEmpty();
			dtInicial.setEnabled(enable);
			dtFinal.setEnabled(enable);
		});
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtNumeroCaixa, true, true);

		Button btnSelecionarCaixa = new Button(container, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);
				if (sel.open() == Window.OK) {
					// setText triggers the modify listener first. caixaExiste then either fills
					// the choosers from the stored register or enables them again and shows an
					// error when the register is not found.
					txtNumeroCaixa.setText(sel.getCaixaSelecionado());
					caixaExiste();
				}
			}
		});
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCaixa, true, true);

		Section sctnFiltroData = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFiltroData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));
		formToolkit.paintBordersFor(sctnFiltroData);
		sctnFiltroData.setText("Data de abertura de caixa");
		sctnFiltroData.setExpanded(true);

		Label lblDe = new Label(container, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(container, SWT.BORDER);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 129;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial, true, true);

		Label lblAte = new Label(container, SWT.NONE);
		lblAte.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");

		dtFinal = new DateChooserComboAdapter(container, SWT.BORDER);
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 134;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal, true, true);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		btnMostrarVendedor = new Button(container, SWT.CHECK);
		btnMostrarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mostrarVendedor = btnMostrarVendedor.getSelection();
			}
		});
		formToolkit.adapt(btnMostrarVendedor, true, true);
		btnMostrarVendedor.setText("Mostrar vendedor");
		// setSelection does not fire the selection listener, so mostrarVendedor depends on its own
		// initial true.
		btnMostrarVendedor.setSelection(true);
		new Label(container, SWT.NONE);

		new Label(container, SWT.NONE);

		new Label(container, SWT.NONE);

		return area;
	}

	@Override
	protected void okPressed() {
		// An empty field leaves caixaId unchanged, which is null unless setCaixaId stored a value.
		// Otherwise it takes the digits that were typed or picked.
		if (!txtNumeroCaixa.getText().isEmpty()) {
			caixaId = Long.parseLong(txtNumeroCaixa.getText());
		}
		setarData();
		// A disabled end chooser means a register number drives the filter. The start date becomes
		// the epoch while dataFinal keeps the chooser value; for example, a picked register leaves
		// dataFinal at its closing date.
		if (!dtFinal.isEnabled()) {
			dataInicial = new Date(0);
		}
		// No date is checked here, so whatever the choosers return reaches the caller without a
		// null check.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(407, 330);
	}

	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	protected void selecionarUsuario() {
		// Loads all users on every click. A cancelled selection keeps the previous usuario and
		// text.
		UsuarioService service = new UsuarioService();
		List<Usuario> lista = service.getAllUsuarios();
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The elements are the Usuario objects from the service, so the cast matches; only
				// the name is shown.
				return ((Usuario) element).getNome();
			}
		});
		elsd.setElements(lista.toArray());
		elsd.setTitle("Selecione o usuário");
		if (elsd.open() == Window.OK) {
			this.usuario = (Usuario) elsd.getFirstResult();
			txtUsuario.setText(usuario.getNome());
		}
	}

	/**
	 * Looks up the number in the field. When the register is found, it locks the choosers on that
	 * register's opening and closing dates and clears any earlier error. It returns false only for
	 * a register that is not found; an empty field or a failed lookup returns true.
	 */
	private boolean caixaExiste() {
		if (!txtNumeroCaixa.getText().isEmpty()) {
			try {
				CaixaService caixaService = new CaixaService();
				Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));
				if (cx != null) {
					dtInicial.setEnabled(false);
					dtFinal.setEnabled(false);
					dtInicial.setValue(cx.getDataAbertura());
					dtFinal.setValue(cx.getDataFechamento());
					setErrorMessage(null);
					return true;
				} else {
					// Not found: the choosers are enabled again while the number stays in the
					// field, so okPressed uses both the number and the chooser dates.
					setErrorMessage("Caixa não Encontrado");
					dtInicial.setEnabled(true);
					dtFinal.setEnabled(true);
					return false;
				}
			} catch (Exception ex) {
				// A lookup failure is only notified. The method falls through to return true, and
				// the choosers keep the state the modify listener gave them.
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o caixa", ex);
			}
		}
		return true;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Long getCaixaId() {
		return caixaId;
	}

	public void setCaixaId(Long caixaId) {
		this.caixaId = caixaId;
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

	public boolean getMostrarVendedor() {
		return mostrarVendedor;
	}

	@Override
	public String getTitleDialog() {
		return "Espelho do livro de caixa";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
