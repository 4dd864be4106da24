#!/usr/bin/env bash
# A real Kerberos KDC (MIT krb5kdc from Debian's krb5-kdc and krb5-admin-server) standing in for the Active Directory
# domain controller of a SharePoint site that takes Negotiate: a realm in DIR on 127.0.0.1:PORT (UDP and TCP) with
#   USER@REALM           password PASSWORD, its keys in DIR/user.keytab
#   HTTP/HOST@REALM      the SharePoint stand-in's service principal, its keys in DIR/http.keytab
# and DIR/krb5.conf for clients. Runs in the foreground (stop it by ending the process); logs to DIR/kdc.log.
#   bash stubs/kdc.sh DIR PORT [REALM [USER [PASSWORD [HOST]]]]
set -euo pipefail
DIR=$1 PORT=$2 REALM=${3:-SHAREPOINT.TEST} KUSER=${4:-me} KPASS=${5:-pw} HOST=${6:-localhost}
export PATH="$PATH:/usr/sbin:/sbin" KRB5_CONFIG="$DIR/krb5.conf" KRB5_KDC_PROFILE="$DIR/kdc.conf"
mkdir -p "$DIR"
cat > "$DIR/krb5.conf" <<CONF
[libdefaults]
	default_realm = $REALM
	dns_lookup_kdc = false
	dns_lookup_realm = false
	rdns = false
[realms]
	$REALM = {
		kdc = 127.0.0.1:$PORT
	}
[domain_realm]
	$HOST = $REALM
CONF
cat > "$DIR/kdc.conf" <<CONF
[kdcdefaults]
	kdc_listen = 127.0.0.1:$PORT
	kdc_tcp_listen = 127.0.0.1:$PORT
[realms]
	$REALM = {
		database_name = $DIR/principal
		key_stash_file = $DIR/stash
		acl_file = $DIR/kadm5.acl
		supported_enctypes = aes256-cts-hmac-sha1-96:normal aes128-cts-hmac-sha1-96:normal
	}
[logging]
	kdc = FILE:$DIR/kdc.log
CONF
: > "$DIR/kadm5.acl"
kdb5_util create -s -r "$REALM" -P "stand-in-master-key" > "$DIR/setup.log" 2>&1
kadmin.local -r "$REALM" -q "addprinc -pw $KPASS $KUSER" >> "$DIR/setup.log" 2>&1
kadmin.local -r "$REALM" -q "ktadd -k $DIR/user.keytab -norandkey $KUSER" >> "$DIR/setup.log" 2>&1
kadmin.local -r "$REALM" -q "addprinc -randkey HTTP/$HOST" >> "$DIR/setup.log" 2>&1
kadmin.local -r "$REALM" -q "ktadd -k $DIR/http.keytab HTTP/$HOST" >> "$DIR/setup.log" 2>&1
echo "KDC $REALM on 127.0.0.1:$PORT"
exec krb5kdc -n -r "$REALM"
