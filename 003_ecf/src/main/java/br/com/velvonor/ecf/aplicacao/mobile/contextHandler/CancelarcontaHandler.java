/*
 * Cancels a bill posted as JSON. The body is read and converted into a ContaGourmet, every item is
 * marked as reversed, and the totals are recomputed. If any item was already paid, the reply is a
 * 400 with a warning. Otherwise the bill is saved as CANCELADA, and its consumption card and table
 * are unlinked and saved. Requests with any method other than POST get a 404 with an empty body.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class CancelarcontaHandler implements HttpHandler {
	
	private Logger log = Logger.getLogger(getClass());

	@SneakyThrows
	public void handle(HttpExchange http) throws IOException {
		ContaGourmet cg = new ContaGourmet();
		
		ContaGourmetService contaGourmetService = new ContaGourmetService();
		
		String response = "";
		
		if (http.getRequestMethod().equals("POST")) {
			InputStreamReader isr = new InputStreamReader(http.getRequestBody(), StandardCharsets.UTF_8);
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the body is read, so the client must send the whole JSON on a
			// single line.
			String query = br.readLine();
			
			// circular references serialized by the client arrive as "[Circular]"
			if (query.contains("[Circular]")) {
				// The quoted placeholder becomes a JSON null, so the parser sets a null reference
				// instead of trying to read a string into an object field.
				query = query.replace("\"[Circular]\"", "null");
			}

			try {
				cg = ((ContaGourmet) MobileHelper.jsonToObject(query, ContaGourmet.class));
				EntityManagerHelper.refresh(cg);
			} catch (InstantiationException | IllegalAccessException e1) {
				log.error(e1);
			}
			
			// Becomes true when at least one item was already PAGO, and that single flag blocks
			// the whole cancellation.
			boolean achouItemPago = false;			
			
			for (ItemContaGourmet itemTemp : cg.getProdutos()) {
				// Each item is linked back to this bill before it is changed.
				itemTemp.setContaGourmet(cg);

				// The paid check must run before the status is overwritten on the next lines, or a
				// paid item would no longer be detected.
				if (itemTemp.getStatus().equals(StatusItemContaGourmetEnum.PAGO)) {
					achouItemPago = true;
				}
				
				itemTemp.setStatus(StatusItemContaGourmetEnum.ESTORNADO);
				
				itemTemp.setDataEstorno(new Date());
			}
			
			if (cg.getUsuario() != null) {
				// The person responsible is found by the login name carried in the posted user,
				// and is set only when that lookup returns a user.
				Usuario user = new UsuarioService().findLogin(cg.getUsuario().getUsuario());
				if (user != null) {
					cg.setResponsavelCancelamento(user);
				}
			}
			
			// The totals are recalculated after the items change, so the saved values reflect the
			// reversed items.
			cg.atualizarValoresConta();
			cg.atualizarValorTotal();
			cg.atualizarValorTotalPago();
			cg.atualizarValorTotalRestante();
			
			int statusCode = 0;
			
			try {
				// On the paid-item path nothing is saved, and the message is returned with status
				// 400.
				if (achouItemPago) {
					statusCode = 400;
					response = "Conta não pode ser cancelada.\n Verifique no caixa a situação!";
				} else {
					cg.setStatus(StatusContaGourmetEnum.CANCELADA);
					contaGourmetService.salvar(cg);								
					statusCode = 200;
					
					// The card and the table are updated only after the bill is saved, and each is
					// saved on its own so that neither keeps pointing at the cancelled bill.
					if (cg.getCartaoConsumo() != null) {
						CartaoConsumo cartao = cg.getCartaoConsumo();
						cartao.setContaGourmet(null);
						new CartaoConsumoService().salvar(cartao);
					}					
					
					if (cg.getMesa() != null) {
						Mesa mesa = cg.getMesa();
						mesa.setContaGourmet(null);
						new MesaService().salvar(mesa);
					}

				}
			} catch (Exception e) {
				// Any failure while saving replaces a 200 that was already set with 400 and a
				// generic message.
				statusCode = 400;
				response = "Ocorreu um erro ao cancelar!";
			}
						
			Headers headersResponse = http.getResponseHeaders();
			headersResponse.set("Content-Type", "text/html; charset=utf-8");
			// A length of 0 makes the server send the body in chunks, since its size is not given
			// in advance.
			http.sendResponseHeaders(statusCode, 0);				
		} else {
			http.sendResponseHeaders(404, 0);
		}

		// Closing the writer closes the response body, which ends the exchange for both branches
		// above.
		try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), "UTF-8")) {
			os.write(response);
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e);
		}
	}
	
}
