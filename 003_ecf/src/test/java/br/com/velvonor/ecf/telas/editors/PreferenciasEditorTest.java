/*
 * Builds the preferences editor inside a shell as the workbench would, then checks the two-way
 * data binding on a Preferencia. Before that, reflection gives the application's Bootstrap plugin
 * a Guice injector and an image registry. The test method prepares that global state, runs
 * abrirEVerificar inside the display realm and, in its finally block, disposes the shell and
 * clears the plugin again. abrirEVerificar fills the model before createPartControl and reads the
 * widgets, then drives widgets and reads the model. The small helpers reach the editor's private
 * fields by name.
 */
package br.com.velvonor.ecf.telas.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOPRepository;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.modulo.ModuloRepository;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.dominio.modelo.serie.SerieRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ImpressaoEtiquetaRepository;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Assume;
import org.junit.Test;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Opens the preferences screen as the workbench does (createPartControl) on the display (Xvfb in
 * CI) over a Preferencia, with the repositories it reads while it is built answering empty, and
 * checks that the bound values go from the model to the widgets and back.
 */
public class PreferenciasEditorTest {

	private PreferenciasEditor editor;

	@Test
	public void ligaOsCamposDaPreferenciaNosDoisSentidos() throws Exception {
		Assume.assumeNotNull(System.getenv("DISPLAY"));
		Display display = Display.getDefault();
		// setPlugin is a private static method of Bootstrap, so it is looked up and opened by
		// reflection and invoked with a null target.
		Method setPlugin = Bootstrap.class.getDeclaredMethod("setPlugin", Bootstrap.class);
		setPlugin.setAccessible(true);
		Bootstrap bootstrap = new Bootstrap();
		Field injector = Bootstrap.class.getDeclaredField("injector");
		injector.setAccessible(true);
		// The private injector field receives an injector that binds only the four repositories
		// listed, each to a proxy instance.
		injector.set(bootstrap, Guice.createInjector(new AbstractModule() {
			@Override
			protected void configure() {
				bindVazio(CFOPRepository.class);
				bindVazio(SerieRepository.class);
				bindVazio(ImpressaoEtiquetaRepository.class);
				bindVazio(ModuloRepository.class);
			}

			private <T> void bindVazio(Class<T> repositorio) {
				// Every call on the proxy answers by return type: a new empty ArrayList for any
				// Collection, a new empty HashMap for any Map, and null for anything else.
				bind(repositorio).toInstance(repositorio.cast(Proxy.newProxyInstance(repositorio.getClassLoader(), new Class<?>[] { repositorio },
						(proxy, metodo, argumentos) -> Collection.class.isAssignableFrom(metodo.getReturnType()) ? new ArrayList<>()
								: Map.class.isAssignableFrom(metodo.getReturnType()) ? new HashMap<>() : null)));
			}
		}));
		// The instance is registered as the plugin; the finally block passes null to the same
		// method so the registration does not outlive the test.
		setPlugin.invoke(null, bootstrap);
		// The images of the buttons, read from the class path as the bundle would give them.
		ImageRegistry imagens = new ImageRegistry(display);
		for (ImageEnum imagem : ImageEnum.values()) {
			URL url = getClass().getClassLoader().getResource(imagem.getCaminho());
			// An image whose path is not on the class path gets JFace's missing-image descriptor
			// instead of failing, so every ImageEnum key has an entry.
			imagens.put(imagem.getChave(), url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url));
		}
		// The registry is written into AbstractUIPlugin's private imageRegistry field, so the
		// plugin's getImageRegistry returns it instead of creating its own.
		Field registro = AbstractUIPlugin.class.getDeclaredField("imageRegistry");
		registro.setAccessible(true);
		registro.set(bootstrap, imagens);
		Shell shell = new Shell(display);
		try {
			// As in the workbench, the bindings are made (and made again) in the display's realm.
			Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
				try {
					abrirEVerificar(shell);
				} catch (ReflectiveOperationException e) {
					// The Runnable given to runWithDefault cannot throw checked exceptions, so the
					// reflection failures are wrapped in an unchecked one.
					throw new IllegalStateException(e);
				}
			});
		} finally {
			shell.dispose();
			setPlugin.invoke(null, (Bootstrap) null);
		}
	}

	private void abrirEVerificar(Shell shell) throws ReflectiveOperationException {
		// The model is filled before createPartControl so the first binding pass has values to
		// copy into the widgets.
		Preferencia preferencia = new Preferencia();
		preferencia.setForma("scan");
		preferencia.setTipoTaxaServicoPadrao(TipoTaxaServicoPreferenciaEnum.PERCENTUAL);
		preferencia.setNomeContabilidade("Contábil Ltda");
		Conta conta = new Conta();
		conta.setDescricao("Caixa");
		preferencia.setContaPadraoAuxiliar(conta);
		editor = new PreferenciasEditor();
		// The same Preferencia is written into the editor's preferencia field and given to its
		// PreferenciaService, so both refer to the one object the assertions read.
		campo("preferencia").set(editor, preferencia);
		((PreferenciaService) campo("preferenciasService").get(editor)).setPreferencia(preferencia);
		shell.setLayout(new FillLayout());
		editor.createPartControl(shell);

		// model to widget
		assertEquals("scan", combo("cvForma").getText());
		// The PERCENTUAL type is shown in its combo as %.
		assertEquals("%", combo("cvTipoTaxa").getText());
		assertEquals("Contábil Ltda", ((Text) widget("txtContabilidade")).getText());
		assertEquals(conta.getCodigoDescricao(), ((Text) widget("txtContaPadraoAux")).getText());

		// widget to model
		combo("cvForma").select(2);
		// SWT's select sends no Selection event, so one is sent by hand for the binding to copy
		// the item at index 2, which must be svc, into the model.
		combo("cvForma").notifyListeners(SWT.Selection, new Event());
		assertEquals("svc", preferencia.getForma());
		((Text) widget("txtJurosAM")).setText("3");
		// Typing 3 in the monthly interest field sets the daily rate to 3 / 30 = 0.1000; compareTo
		// is used so the scale does not matter.
		assertEquals(0, new BigDecimal("0.1000").compareTo(preferencia.getJuroDiario()));
		Button telefone = (Button) widget("btnObrigatoriedadeTelefone");
		// setSelection on a check button sends no Selection event either, hence the
		// notifyListeners call after it.
		telefone.setSelection(true);
		telefone.notifyListeners(SWT.Selection, new Event());
		assertTrue(preferencia.isObrigatoriedadeTelefone());

		// a clear button empties the model and the nested field
		((Button) widget("btnRemoverContaAux")).notifyListeners(SWT.Selection, new Event());
		// The clear button sets the auxiliary account to null, and the bound text field then shows
		// an empty string instead of the old code and description.
		assertNull(preferencia.getContaPadraoAuxiliar());
		assertEquals("", ((Text) widget("txtContaPadraoAux")).getText());
	}

	/**
	 * Opens any declared field of PreferenciasEditor by name; an unknown name throws
	 * NoSuchFieldException and fails the test.
	 */
	private static Field campo(String nome) throws NoSuchFieldException {
		Field field = PreferenciasEditor.class.getDeclaredField(nome);
		field.setAccessible(true);
		return field;
	}

	private Object widget(String nome) throws ReflectiveOperationException {
		return campo(nome).get(editor);
	}

	private Combo combo(String nome) throws ReflectiveOperationException {
		// The editor keeps its combos as ComboViewer fields, so the SWT Combo is taken from the
		// viewer.
		return ((ComboViewer) widget(nome)).getCombo();
	}
}
