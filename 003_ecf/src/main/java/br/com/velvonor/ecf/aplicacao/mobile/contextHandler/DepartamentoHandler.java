/*
 * Returns departments as JSON. A URI longer than 13 characters selects one department by id; a
 * shorter URI lists them all. Each department's add-ons are sorted by that department's chosen
 * order before serialization, so the client receives them already ordered.
 */
package br.com.velvonor.ecf.aplicacao.mobile.contextHandler;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.mobile.MobileHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class DepartamentoHandler implements HttpHandler {

	@SneakyThrows
	public void handle(HttpExchange http) throws IOException {
		boolean consultarDepartamento = false;

		String uri = http.getRequestURI().toString();

		// The id starts at index 14. For example, a 15-character URI ending in "3" gives the id 3.
		if (uri.length() > 13) {
			consultarDepartamento = true;
			uri = uri.substring(14, uri.length());
		}

		DepartamentoService departamentoService = new DepartamentoService();

		List<Departamento> departamentos = Lists.newArrayList();

		if (consultarDepartamento) {
			Departamento departamento = departamentoService.find(Long.parseLong(uri));
			if (departamento != null) {
				departamentos.add(departamento);
			} else
				throw new IOException();
		} else {
			departamentos = departamentoService.findAll();
		}

		EntityManagerHelper.refresh(departamentos);

		for (Departamento departamento : departamentos) {

			// Writes each department's description to standard output, not to the log.
			System.out.println(departamento.getDescricao());

			// The add-ons are copied into a new list, so the sort never touches the collection the
			// department returned.
			List<AdicionalProdutoControle> adicionais = Lists.newArrayList(departamento.getAdicionais());

			// The comparator reads the department's ordering on every comparison. Code and
			// description are each compared ascending or descending by swapping the operands.
			Collections.sort(adicionais, (a1, a2) -> {
				if (departamento.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.CODIGO_CRESCENTE)) {
					return a1.getAdicional().getCodigo().compareTo(a2.getAdicional().getCodigo());
				} else if (departamento.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.CODIGO_DECRESCENTE)) {
					return a2.getAdicional().getCodigo().compareTo(a1.getAdicional().getCodigo());
				} else if (departamento.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.DESCRICAO_CRESCENTE)) {
					return a1.getAdicional().getDescricao().compareTo(a2.getAdicional().getDescricao());
				} else if (departamento.getOrdenarAdicionais().equals(OrdenacaoColunasEnum.DESCRICAO_DECRESCENTE)) {
					return a2.getAdicional().getDescricao().compareTo(a1.getAdicional().getDescricao());
				} else
					return 0;
			});

			// The sorted copy replaces the add-ons, and this is what objectToJson serializes
			// below.
			departamento.setAdicionais(adicionais);
		}

		String response = "";

		Headers headersResponse = http.getResponseHeaders();
		headersResponse.set("Content-Type", "application/json;charset=UTF-8");

		response = MobileHelper.objectToJson(departamentos);

		http.sendResponseHeaders(200, 0);

		try (OutputStreamWriter os = new OutputStreamWriter(http.getResponseBody(), StandardCharsets.UTF_8)) {
			os.write(response);
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error(e);
		}
	}

}
