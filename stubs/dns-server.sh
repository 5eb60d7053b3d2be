#!/usr/bin/env bash
# Stand-in for the DNS server that publishes the app's URLs: Debian's dnsmasq on 127.0.0.1 port 5353,
# in the foreground, serving each argument `key|url` as one TXT record of urls.dns.example.
# Usage: stubs/dns-server.sh 'serverUrl|https://a.example/s' 'helpUrl|https://a.example/h'
# Ctrl-\ stops it (dnsmasq keeps Ctrl-C's SIGINT for DNSSEC).
records=()
for record in "$@"; do
    records+=("--txt-record=urls.dns.example,$record")
done
exec dnsmasq --keep-in-foreground --conf-file=/dev/null --no-hosts --no-resolv --pid-file= \
    --listen-address=127.0.0.1 --bind-interfaces --port=5353 "${records[@]}"
