package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * The literal 'CANCELADO' must match the text statuspedido stores for that status. A renamed
 * status breaks this without any error.
 */
public class PedidoCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a Pedido a soft delete: the row keeps its id and only its status turns CANCELADO.
		descriptor.getQueryManager().setDeleteSQLString("update Pedido set statuspedido = 'CANCELADO' where id = #ID");
	}

}
