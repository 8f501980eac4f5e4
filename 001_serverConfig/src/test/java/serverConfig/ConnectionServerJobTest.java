package serverConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import br.com.velvonor.stubs.suporte.Repetidor;
import br.com.velvonor.stubs.suporte.SuporteApi;

/**
 * The support session against the API and repeater stand-ins: the job gets a new id, registers
 * the connection, starts the VNC server (stand-in), notices when it stops, and the service marks
 * the connection inactive.
 */
public class ConnectionServerJobTest {

	private static SuporteApi api;

	private static Repetidor repetidor;

	@BeforeClass
	public static void iniciarStandIns() throws Exception {
		api = new SuporteApi(0);
		repetidor = new Repetidor(0);
		System.setProperty("suporte.api.url", "http://127.0.0.1:" + api.getPorta() + "/");
	}

	@AfterClass
	public static void pararStandIns() throws Exception {
		api.parar();
		repetidor.parar();
	}

	@Test
	public void registraAConexaoAbreOVncEMarcaInativaQuandoEleTermina() throws Exception {
		ConnectionServerJob job = new ConnectionServerJob("Conexão remota", null, "-connect", "127.0.0.1:" + repetidor.getPorta(),
				"-sc_prompt", "-sc_exit", "-multi", null, "-run", "joao", "12345678000199");
		job.schedule();

		String id = null;
		// Polls for at most 200 x 100 ms = 20 s until the VNC server opens a session on the
		// repeater.
		for (int i = 0; i < 200 && id == null; i++) {
			Thread.sleep(100);
			id = repetidor.getSessoes().stream().findFirst().orElse(null);
		}
		assertNotNull("the VNC server did not reach the repeater", id);
		// The session id seen by the repeater must be the id the job got from the API.
		assertEquals(id, job.getIdConnection());
		Map<String, String> registro = api.getConexao(id);
		assertEquals("12345678000199", registro.get("cnpj_ip"));
		assertEquals("joao", registro.get("user_name"));
		assertEquals("true", registro.get("active"));

		// past the job's first look at the process (a second after the start), into its polling
		Thread.sleep(1500);
		job.getProcess().destroy();
		// join returns false if the job is still running after 20 s.
		assertTrue("the job did not notice the end of the VNC server", job.join(20000, null));
		assertEquals(IStatus.OK, job.getResult().getSeverity());
		assertFalse(job.getConnectionInfo().isActive());

		// A fresh service is enough; the connection data comes from the job passed in.
		new ConnectionService().enviarConexaoFinalizadaAPI(job);
		assertEquals("false", api.getConexao(id).get("active"));
	}
}
