/*
 * Decides whether a contact matches the search pattern. It tries the customer name, contact name,
 * phone, mobile, observation and registering user in turn, returning true at the first
 * whole-string match.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.contato.Contato;

import org.eclipse.jface.viewers.Viewer;

public class ContatoFilter extends VelvonorFilter{

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if(verificarNull()){
			return true;
		}

		Contato contato = (Contato) element;
		
		// Text fields are lowercased before matching, but phone and mobile are not. Customer name,
		// contact, observation and the log user chain are read without null checks, so they must
		// be present.
		if (searchString != null) {
			
			// VERIFICA O NOME DO CLIENTE
			if (contato.getNomeCliente().toLowerCase().matches(searchString)) {
				return true;
			}
			
			// VERIFICA O NOME DO CONTATO
			if (contato.getContato().toLowerCase().matches(searchString)) {
				return true;
			}

			// VERIFICA O TELEFONE
			if (contato.getTelefone() != null && contato.getTelefone().matches(searchString)) {
				return true;
			}

			// VERIFICA O CELULAR
			if (contato.getCelular() != null && contato.getCelular().matches(searchString)) {
				return true;
			}

			// VERIFICA A OBSERVACAO
			if (contato.getObservacao().toLowerCase().matches(searchString)) {
				return true;
			}

			// VERIFICA O USUARIO
			if (contato.getLog().getUsuarioCadastro().getUsuario().toLowerCase().matches(searchString)) {
				return true;
			}
		}
		return false;
	
	}

}
