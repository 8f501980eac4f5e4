/*
 * Keeps an appointment in a JFace viewer when its code, its message, the user who registered it or
 * the name of any responsible user fully matches searchString after lower-casing.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;

public class CompromissoFilter extends VelvonorFilter {

    @Override
    public boolean select(
        Viewer viewer, Object parentElement, Object element
    ){

        if( verificarNull() ){

            return true;
        }

        Compromisso compromisso = ( Compromisso )element;

        if( compromisso != null ){

            if(
                compromisso.getCodigo() != null
                    && compromisso.getCodigo().toString().toLowerCase().matches( this.searchString )
            ){
                return true;
            }

            if(
                compromisso.getMensagem() != null
                    && compromisso.getMensagem().toLowerCase().matches( this.searchString )
            ){
                return true;
            }

            // The log and its registering user are read without null checks, so every appointment
            // is expected to carry them.
            if(
                compromisso.getLog().getUsuarioCadastro().getUsuario().toLowerCase()
                    .matches( this.searchString )
            ){
                return true;
            }


            // anyMatch stops at the first responsible user whose lower-cased name matches. A null
            // or empty list contributes no match.
            List<Usuario> responsaveis = compromisso.getUsuarios();
            if(
                responsaveis != null
                && responsaveis.stream().anyMatch(usuario -> usuario.getNome().toLowerCase()
                        .matches(searchString))
            ){
                return true;
            }

        }
        return false;
    }


}
