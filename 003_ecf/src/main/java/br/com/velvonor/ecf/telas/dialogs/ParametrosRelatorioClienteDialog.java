/*
 * Dialog that collects filters for a customer/supplier report: state, municipality, salesperson,
 * record type, status and layout. State and municipality can be typed with autocomplete or picked
 * from a list, and the salesperson is picked from a selection dialog; each pick goes through
 * setEstado, setMunicipio or setVendedor, which keep the fields, the text boxes and the
 * municipality suggestions in step. The combos write their choice into fields through selection
 * listeners. The extra "Exportar" button runs the CSV export straight from the current field
 * values, while OK only closes the dialog so the caller can read the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.ExportarCadastroClienteCSVCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioClienteDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Both services must be declared before the two maps below, because field initializers run in
	 * textual order and the maps are filled by calling these services.
	 */
	private MunicipioService municipioService = new MunicipioService();
	private EstadoService estadoService = new EstadoService();

	/**
	 * Lookup tables used by the key listeners: typed text that exactly matches a key selects that
	 * entity.
	 */
	private final Map<String, Municipio> mapMunicipio = municipioService.getMapMunicipio();
	private final Map<String, Estado> mapEstado = estadoService.getMapEstado();

	private Estado estado;
	private Municipio municipio;

	private Text txtEstado;
	private Text txtMunicipio;

	private ComboViewer cvTipo;
	/**
	 * Record type code from the "Tipo" combo: C, F, CF or T. createDialogArea sets it to "T" to
	 * match the combo's initial item, so okPressed only rejects it if a selection event sets it to
	 * null.
	 */
	private String tipoCadastro = null;
	/**
	 * Source of the municipality suggestions. It holds every municipality until a state is set,
	 * then only that state's municipalities.
	 */
	private List<Municipio> municipiosAutoComplete;

	/**
	 * Status code from the "Situação" combo: T, A or D. It starts at "T" to match the item shown
	 * first.
	 */
	private String situacao = "T";
	private String modelo;
	private ComboViewer cvSituacao;

	private Text txtVendedor;
	private Funcionario vendedor;

	public ParametrosRelatorioClienteDialog() {
		super(true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Four columns per row: label, text or combo, search button, clear button.
		final Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(4, false));

		Label lblEstado = new Label(container, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblEstado.setText("Estado");

		txtEstado = new Text(container, SWT.BORDER);
		GridData gdTxtEstado = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtEstado.widthHint = 209;
		txtEstado.setLayoutData(gdTxtEstado);
		txtEstado.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The match is checked on every key release, so the state is only chosen once the
				// full text equals a map key. A partial entry leaves the previous state in place.
				// Choosing a state also clears the municipality, which may belong to another
				// state.
				if (mapEstado.containsKey(txtEstado.getText())) {
					setEstado(mapEstado.get(txtEstado.getText()));
					setMunicipio(null);
				}
			}
		});

		List<Estado> estadosAutoComplete = estadoService.findAll();
		List<String> stringEstadosAutoComplete = Lists.newArrayList();

		for (Estado e : estadosAutoComplete) {
			// Suggestions take the form "Nome - Sigla", the same text setEstado writes into the
			// box.
			stringEstadosAutoComplete.add(e.getNome() + " - " + e.getSigla());
		}

		new SimpleAutoComplete(txtEstado, stringEstadosAutoComplete.toArray(new String[stringEstadosAutoComplete.size()]));

		Button btnSelecionarEstado = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionarEstado.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				// openSelecaoEstado returns null when the list dialog is cancelled, and then
				// nothing changes.
				Estado e = openSelecaoEstado();

				if (e != null) {
					setEstado(e);
					setMunicipio(null);
				}

			}
		});

		Button btnLimparEstado = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparEstado.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the state also clears the municipality, because a municipality always
				// carries its state through setMunicipio.
				estado = null;
				municipio = null;
				txtEstado.setText("");
				txtMunicipio.setText("");
			}
		});

		Label lblMunicipio = new Label(container, SWT.NONE);
		lblMunicipio.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblMunicipio.setText("Município");

		txtMunicipio = new Text(container, SWT.BORDER);
		GridData gdTxtMunicipio = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtMunicipio.widthHint = 209;
		txtMunicipio.setLayoutData(gdTxtMunicipio);
		txtMunicipio.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Same exact-match rule as the state box. The state is not cleared here, because
				// setMunicipio sets it from the municipality.
				if (mapMunicipio.containsKey(txtMunicipio.getText())) {
					setMunicipio(mapMunicipio.get(txtMunicipio.getText()));
				}
			}
		});

		municipiosAutoComplete = municipioService.findAll();

		// Installs the initial suggestions from the full municipality list. setEstado later
		// narrows them.
		updateAutoCompleteList();

		Button btnSelecionarMunicipio = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionarMunicipio.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				Municipio m = openSelecaoMunicipio();

				if (m != null) {
					setMunicipio(m);
				}

			}
		});

		Button btnLimparMunicipio = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparMunicipio.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparMunicipio.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnLimparMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				municipio = null;
				txtMunicipio.setText("");
			}
		});

		Label lblVendedor = new Label(container, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblVendedor.setText("Vendedor");

		// Free text is not parsed. The salesperson is only set through the search button, and the
		// box just shows setVendedor's text.
		txtVendedor = new Text(container, SWT.BORDER);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarVendedor = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Funcionario f = DialogHelper.openFuncionarioSelectionDialog();

				if (f != null) {
					setVendedor(f);
				}
			}
		});

		Button btnLimparVendedor = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				vendedor = null;
				txtVendedor.setText("");
			}
		});

		Label lblTipo = new Label(container, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");

		// The combo stores the raw codes as elements, and the label provider shows readable names.
		// "CF" falls through to the last branch, "Cliente/Fornecedor".
		cvTipo = new ComboViewer(container, SWT.READ_ONLY);
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setInput(Arrays.asList("C", "F", "CF", "T"));
		cvTipo.addSelectionChangedListener(event -> {
			tipoCadastro = (String) SelectionHelper.getObject(cvTipo.getSelection());
		});
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.equals("C") ? "Cliente" : (element.equals("F") ? "Fornecedor" : (element.equals("T") ? "Todos" : "Cliente/Fornecedor"));
			};
		});

		Combo comboTipo = cvTipo.getCombo();
		GridData gdComboTipo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdComboTipo.widthHint = 187;
		comboTipo.setLayoutData(gdComboTipo);
		comboTipo.select(3);

		// Filler cell: the label plus a combo spanning two columns use three of the four grid
		// columns.
		new Label(container, SWT.NONE);

		Label lblSituacao = new Label(container, SWT.NONE);
		lblSituacao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblSituacao.setText("Situação");

		cvSituacao = new ComboViewer(container, SWT.READ_ONLY);
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setInput(Arrays.asList("T", "A", "D"));
		cvSituacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any code other than "T" or "A" is shown as "Desativados".
				return element.equals("T") ? "Todos" : (element.equals("A") ? "Ativos" : "Desativados");
			};
		});
		cvSituacao.addSelectionChangedListener(event -> situacao = (String) SelectionHelper.getObject(cvSituacao.getSelection()));

		Combo comboSituacao = cvSituacao.getCombo();
		GridData gdComboSituacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdComboSituacao.widthHint = 187;
		comboSituacao.setLayoutData(gdComboSituacao);
		comboSituacao.select(0);

		new Label(container, SWT.NONE);

		Label lblModelo = new Label(container, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");

		ComboViewer comboModelo = new ComboViewer(container, SWT.READ_ONLY);
		comboModelo.setContentProvider(ArrayContentProvider.getInstance());
		comboModelo.setInput(Arrays.asList("Resumido", "Detalhado"));
		GridData gdComboModelo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gdComboModelo.widthHint = 187;
		comboModelo.getCombo().setLayoutData(gdComboModelo);
		comboModelo.getCombo().select(0);
		// Kept in step with select(0) by hand, for the same reason as tipoCadastro. Later changes
		// store the combo's visible text, "Resumido" or "Detalhado".
		modelo = "Resumido";
		comboModelo.addSelectionChangedListener(event -> modelo = comboModelo.getCombo().getText());

		tipoCadastro = "T";

		addBotao("Exportar", new Action() {
			@Override
			public void run() {
				// The query uses the field values at the moment of the click, so the export can
				// run without closing the dialog. The values are not checked first.
				new ExportarCadastroClienteCSVCommand(
						new ClienteFornecedorService().findClienteFornecedorExportacaoCSV(estado, municipio, vendedor, tipoCadastro, situacao)).executeCommand();
			}
		}, "funcoes/documentoExcel.png", true, "Exporta o resultado da consulta" + " para um arquivo CSV");



		return container;
	}

	@Override
	protected void okPressed() {

		// Stops the dialog from closing and shows the message if no record type is set.
		if (tipoCadastro == null) {
			setErrorMessage("Informe o tipo");
			return;
		}
		super.okPressed();

	}

	/**
	 * When a state is chosen, the list holds only that state's municipalities. Otherwise it holds
	 * every municipality. Returns the first selected element, or null if the dialog is not
	 * confirmed with OK.
	 */
	private Municipio openSelecaoMunicipio() {
		final List<Municipio> municipios;
		if (estado != null) {
			municipios = municipioService.findByEstado(estado);
		} else {
			municipios = municipioService.findAll();
		}
		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				Municipio municipio = (Municipio) element;
				return municipio.getNome();
			}
		});
		element.setElements(municipios.toArray());

		element.setMessage("Selecione um município");
		element.setTitle("Municípios");

		if (element.open() == Window.OK) {
			return (Municipio) element.getFirstResult();
		}
		return null;
	}

	/**
	 * Shows every state as "Nome - Sigla" and returns the chosen one, or null if the dialog is
	 * cancelled.
	 */
	protected Estado openSelecaoEstado() {
		final List<Estado> estados = estadoService.findAll();
		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				Estado estado = (Estado) element;
				return estado.getNome() + " - " + estado.getSigla();
			}
		});

		element.setElements(estados.toArray());
		element.setMessage("Selecione um estado");
		element.setTitle("Estados");

		if (element.open() == Window.OK) {
			return (Estado) element.getFirstResult();
		}
		return null;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(433, 400);
	}

	public String getModelo() {
		return modelo;
	}

	public Funcionario getVendedor() {
		return vendedor;
	}

	public Estado getEstado() {
		return estado;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public String getTipoCadastro() {
		return tipoCadastro;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de clientes";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um estado para filtrar por estado ou nenhum para todos";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Rebuilds the suggestion strings from municipiosAutoComplete and attaches a new
	 * SimpleAutoComplete to the municipality box. It is called once at startup and after each
	 * state change.
	 */
	private void updateAutoCompleteList() {
		List<String> stringMunicipiosAutoComplete = Lists.newArrayList();

		for (Municipio m : municipiosAutoComplete) {
			stringMunicipiosAutoComplete.add(m.getMunicipioSiglaEstado());
		}

		new SimpleAutoComplete(txtMunicipio, stringMunicipiosAutoComplete.toArray(new String[stringMunicipiosAutoComplete.size()]));
	}

	/**
	 * A null argument only clears the municipality. A non-null one also sets its state, which
	 * reloads the suggestions. The final forceFocus runs after setEstado has moved focus to the
	 * municipality box, so focus ends on the salesperson box.
	 */
	private void setMunicipio(Municipio m) {
		if (m == null) {
			txtMunicipio.setText("");
			municipio = null;
			return;
		}
		this.municipio = m;
		txtMunicipio.setText(m.getMunicipioSiglaEstado());
		setEstado(m.getEstado());
		txtVendedor.forceFocus();

	}

	/**
	 * The order matters: the field is assigned before the box text is built from it, and the
	 * suggestions are reloaded for the new state before focus moves to the municipality box.
	 */
	private void setEstado(Estado e) {
		this.estado = e;
		txtEstado.setText(estado.getNome() + " - " + e.getSigla());
		municipiosAutoComplete = municipioService.findByEstado(e);
		updateAutoCompleteList();
		txtMunicipio.forceFocus();
	}

	/**
	 * After a pick, focus moves to the type combo, continuing the state, municipality, salesperson
	 * input order.
	 */
	private void setVendedor(Funcionario f) {
		if (f == null) {
			txtVendedor.setText("");
			vendedor = null;
			return;
		}
		this.vendedor = f;
		txtVendedor.setText(f.getCodigoNome());
		cvTipo.getCombo().forceFocus();

	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

}
